package com.tn.rxindexapp.data.remote.sync

import kotlinx.serialization.Serializable

/**
 * Link row between an indication and a generic.
 */
@Serializable
data class IndicationGenericDto(
  val indication_uuid: String,
  val generic_uuid: String,
  val status: String,
  @Serializable(with = FlexibleLongSerializer::class)
  val row_version: Long,
)
