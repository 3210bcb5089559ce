package com.tn.rxindexapp.data.local.database.dao.catalogue

import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement

import com.tn.rxindexapp.data.local.database.entity.catalogue.GenericEntity

import javax.`annotation`.processing.Generated

import kotlin.reflect.KClass

import kotlinx.coroutines.flow.Flow

@Generated(value = ["androidx.room.RoomProcessor"])
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class CatalogueDao_Impl(
  private val __db: RoomDatabase,
) : CatalogueDao {

  override fun observeIndications(): Flow<List<IndicationWithCount>> {
    val _sql: String = """
        |
        |        SELECT i.id AS id, i.name AS name, i.slug AS slug,
        |               COUNT(DISTINCT g.id) AS generic_count
        |        FROM indications i
        |        LEFT JOIN indication_generics ig ON ig.indication_uuid = i.id AND ig.status = 'ACTIVE'
        |        LEFT JOIN generics g ON g.id = ig.generic_uuid AND g.status = 'ACTIVE'
        |        WHERE i.status = 'ACTIVE'
        |        GROUP BY i.id
        |        ORDER BY i.name COLLATE NOCASE ASC
        |        
        """.trimMargin()
    return createFlow(__db, false, arrayOf("indications",
        "indication_generics", "generics")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = 0
        val _columnIndexOfName: Int = 1
        val _columnIndexOfSlug: Int = 2
        val _columnIndexOfGenericCount: Int = 3
        val _result: MutableList<IndicationWithCount> = mutableListOf()
        while (_stmt.step()) {
          val _item: IndicationWithCount
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpSlug: String
          _tmpSlug = _stmt.getText(_columnIndexOfSlug)
          val _tmpGeneric_count: Int
          _tmpGeneric_count = _stmt.getLong(_columnIndexOfGenericCount).toInt()
          _item = IndicationWithCount(_tmpId,_tmpName,_tmpSlug,_tmpGeneric_count)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  override suspend fun indicationName(indicationId: String): String? {
    val _sql: String = "SELECT name FROM indications WHERE id = ? AND status = 'ACTIVE'"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, indicationId)
        val _result: String?
        if (_stmt.step()) {
          if (_stmt.isNull(0)) {
            _result = null
          } else {
            _result = _stmt.getText(0)
          }
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  override suspend fun genericNamesForIndication(indicationId: String): List<String> {
    val _sql: String = """
        |
        |        SELECT g.name FROM generics g
        |        JOIN indication_generics ig ON ig.generic_uuid = g.id AND ig.status = 'ACTIVE'
        |        WHERE ig.indication_uuid = ? AND g.status = 'ACTIVE'
        |        ORDER BY g.name COLLATE NOCASE ASC
        |        
        """.trimMargin()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, indicationId)
        val _result: MutableList<String> = mutableListOf()
        while (_stmt.step()) {
          val _item: String
          _item = _stmt.getText(0)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  override fun observeBrandsForIndication(indicationId: String): Flow<List<BrandWithNames>> {
    val _sql: String = """
        |
        |        SELECT b.id AS id, b.name AS name, b.dosage_form AS dosage_form, b.strength AS strength,
        |               g.name AS generic_name, m.name AS manufacturer_name,
        |               b.price AS price, b.pack_size AS pack_size, b.manufacturer_uuid AS manufacturer_uuid
        |        FROM brands b
        |        LEFT JOIN generics g ON g.id = b.generic_uuid AND g.status = 'ACTIVE'
        |        LEFT JOIN manufacturers m ON m.id = b.manufacturer_uuid AND m.status = 'ACTIVE'
        |        WHERE b.status = 'ACTIVE'
        |          AND b.generic_uuid IN (
        |            SELECT ig.generic_uuid FROM indication_generics ig
        |            WHERE ig.indication_uuid = ? AND ig.status = 'ACTIVE'
        |          )
        |        ORDER BY b.popularity DESC, b.name COLLATE NOCASE ASC
        |        
        """.trimMargin()
    return createFlow(__db, false, arrayOf("brands", "generics", "manufacturers",
        "indication_generics")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, indicationId)
        val _columnIndexOfId: Int = 0
        val _columnIndexOfName: Int = 1
        val _columnIndexOfDosageForm: Int = 2
        val _columnIndexOfStrength: Int = 3
        val _columnIndexOfGenericName: Int = 4
        val _columnIndexOfManufacturerName: Int = 5
        val _columnIndexOfPrice: Int = 6
        val _columnIndexOfPackSize: Int = 7
        val _columnIndexOfManufacturerUuid: Int = 8
        val _result: MutableList<BrandWithNames> = mutableListOf()
        while (_stmt.step()) {
          val _item: BrandWithNames
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpDosage_form: String?
          if (_stmt.isNull(_columnIndexOfDosageForm)) {
            _tmpDosage_form = null
          } else {
            _tmpDosage_form = _stmt.getText(_columnIndexOfDosageForm)
          }
          val _tmpStrength: String?
          if (_stmt.isNull(_columnIndexOfStrength)) {
            _tmpStrength = null
          } else {
            _tmpStrength = _stmt.getText(_columnIndexOfStrength)
          }
          val _tmpGeneric_name: String?
          if (_stmt.isNull(_columnIndexOfGenericName)) {
            _tmpGeneric_name = null
          } else {
            _tmpGeneric_name = _stmt.getText(_columnIndexOfGenericName)
          }
          val _tmpManufacturer_name: String?
          if (_stmt.isNull(_columnIndexOfManufacturerName)) {
            _tmpManufacturer_name = null
          } else {
            _tmpManufacturer_name = _stmt.getText(_columnIndexOfManufacturerName)
          }
          val _tmpPrice: String?
          if (_stmt.isNull(_columnIndexOfPrice)) {
            _tmpPrice = null
          } else {
            _tmpPrice = _stmt.getText(_columnIndexOfPrice)
          }
          val _tmpPack_size: String?
          if (_stmt.isNull(_columnIndexOfPackSize)) {
            _tmpPack_size = null
          } else {
            _tmpPack_size = _stmt.getText(_columnIndexOfPackSize)
          }
          val _tmpManufacturer_uuid: String?
          if (_stmt.isNull(_columnIndexOfManufacturerUuid)) {
            _tmpManufacturer_uuid = null
          } else {
            _tmpManufacturer_uuid = _stmt.getText(_columnIndexOfManufacturerUuid)
          }
          _item =
              BrandWithNames(_tmpId,_tmpName,_tmpDosage_form,_tmpStrength,_tmpGeneric_name,_tmpManufacturer_name,_tmpPrice,_tmpPack_size,_tmpManufacturer_uuid)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  override fun observeDosageFormCounts(): Flow<List<DosageFormCount>> {
    val _sql: String = """
        |
        |        SELECT b.dosage_form AS dosage_form, COUNT(*) AS brand_count
        |        FROM brands b
        |        WHERE b.status = 'ACTIVE' AND b.dosage_form IS NOT NULL AND b.dosage_form != ''
        |        GROUP BY b.dosage_form
        |        ORDER BY brand_count DESC
        |        
        """.trimMargin()
    return createFlow(__db, false, arrayOf("brands")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfDosageForm: Int = 0
        val _columnIndexOfBrandCount: Int = 1
        val _result: MutableList<DosageFormCount> = mutableListOf()
        while (_stmt.step()) {
          val _item: DosageFormCount
          val _tmpDosageForm: String
          _tmpDosageForm = _stmt.getText(_columnIndexOfDosageForm)
          val _tmpBrandCount: Int
          _tmpBrandCount = _stmt.getLong(_columnIndexOfBrandCount).toInt()
          _item = DosageFormCount(_tmpDosageForm,_tmpBrandCount)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun observeManufacturerNames(): Flow<List<String>> {
    val _sql: String = "SELECT m.name FROM manufacturers m WHERE m.status = 'ACTIVE' ORDER BY m.name COLLATE NOCASE ASC"
    return createFlow(__db, false, arrayOf("manufacturers")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: MutableList<String> = mutableListOf()
        while (_stmt.step()) {
          val _item: String
          _item = _stmt.getText(0)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getGenericForBrand(brandId: String): GenericEntity? {
    val _sql: String = """
        |
        |        SELECT g.* FROM generics g
        |        JOIN brands b ON b.generic_uuid = g.id
        |        WHERE b.id = ? AND g.status = 'ACTIVE'
        |        
        """.trimMargin()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, brandId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfSlug: Int = getColumnIndexOrThrow(_stmt, "slug")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfIndications: Int = getColumnIndexOrThrow(_stmt, "indications")
        val _columnIndexOfAdultDose: Int = getColumnIndexOrThrow(_stmt, "adult_dose")
        val _columnIndexOfChildDose: Int = getColumnIndexOrThrow(_stmt, "child_dose")
        val _columnIndexOfRenalDose: Int = getColumnIndexOrThrow(_stmt, "renal_dose")
        val _columnIndexOfAdministration: Int = getColumnIndexOrThrow(_stmt, "administration")
        val _columnIndexOfContraindications: Int = getColumnIndexOrThrow(_stmt,
            "contraindications")
        val _columnIndexOfPrecautions: Int = getColumnIndexOrThrow(_stmt, "precautions")
        val _columnIndexOfPregnancyLactation: Int = getColumnIndexOrThrow(_stmt,
            "pregnancy_lactation")
        val _columnIndexOfInteractions: Int = getColumnIndexOrThrow(_stmt, "interactions")
        val _columnIndexOfAdverseEffects: Int = getColumnIndexOrThrow(_stmt, "adverse_effects")
        val _columnIndexOfMechanismOfAction: Int = getColumnIndexOrThrow(_stmt,
            "mechanism_of_action")
        val _columnIndexOfPopularity: Int = getColumnIndexOrThrow(_stmt, "popularity")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfRowVersion: Int = getColumnIndexOrThrow(_stmt, "row_version")
        val _result: GenericEntity?
        if (_stmt.step()) {
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpSlug: String
          _tmpSlug = _stmt.getText(_columnIndexOfSlug)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpIndications: String?
          if (_stmt.isNull(_columnIndexOfIndications)) {
            _tmpIndications = null
          } else {
            _tmpIndications = _stmt.getText(_columnIndexOfIndications)
          }
          val _tmpAdult_dose: String?
          if (_stmt.isNull(_columnIndexOfAdultDose)) {
            _tmpAdult_dose = null
          } else {
            _tmpAdult_dose = _stmt.getText(_columnIndexOfAdultDose)
          }
          val _tmpChild_dose: String?
          if (_stmt.isNull(_columnIndexOfChildDose)) {
            _tmpChild_dose = null
          } else {
            _tmpChild_dose = _stmt.getText(_columnIndexOfChildDose)
          }
          val _tmpRenal_dose: String?
          if (_stmt.isNull(_columnIndexOfRenalDose)) {
            _tmpRenal_dose = null
          } else {
            _tmpRenal_dose = _stmt.getText(_columnIndexOfRenalDose)
          }
          val _tmpAdministration: String?
          if (_stmt.isNull(_columnIndexOfAdministration)) {
            _tmpAdministration = null
          } else {
            _tmpAdministration = _stmt.getText(_columnIndexOfAdministration)
          }
          val _tmpContraindications: String?
          if (_stmt.isNull(_columnIndexOfContraindications)) {
            _tmpContraindications = null
          } else {
            _tmpContraindications = _stmt.getText(_columnIndexOfContraindications)
          }
          val _tmpPrecautions: String?
          if (_stmt.isNull(_columnIndexOfPrecautions)) {
            _tmpPrecautions = null
          } else {
            _tmpPrecautions = _stmt.getText(_columnIndexOfPrecautions)
          }
          val _tmpPregnancy_lactation: String?
          if (_stmt.isNull(_columnIndexOfPregnancyLactation)) {
            _tmpPregnancy_lactation = null
          } else {
            _tmpPregnancy_lactation = _stmt.getText(_columnIndexOfPregnancyLactation)
          }
          val _tmpInteractions: String?
          if (_stmt.isNull(_columnIndexOfInteractions)) {
            _tmpInteractions = null
          } else {
            _tmpInteractions = _stmt.getText(_columnIndexOfInteractions)
          }
          val _tmpAdverse_effects: String?
          if (_stmt.isNull(_columnIndexOfAdverseEffects)) {
            _tmpAdverse_effects = null
          } else {
            _tmpAdverse_effects = _stmt.getText(_columnIndexOfAdverseEffects)
          }
          val _tmpMechanism_of_action: String?
          if (_stmt.isNull(_columnIndexOfMechanismOfAction)) {
            _tmpMechanism_of_action = null
          } else {
            _tmpMechanism_of_action = _stmt.getText(_columnIndexOfMechanismOfAction)
          }
          val _tmpPopularity: Int
          _tmpPopularity = _stmt.getLong(_columnIndexOfPopularity).toInt()
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpRow_version: Long
          _tmpRow_version = _stmt.getLong(_columnIndexOfRowVersion)
          _result =
              GenericEntity(_tmpId,_tmpSlug,_tmpName,_tmpIndications,_tmpAdult_dose,_tmpChild_dose,_tmpRenal_dose,_tmpAdministration,_tmpContraindications,_tmpPrecautions,_tmpPregnancy_lactation,_tmpInteractions,_tmpAdverse_effects,_tmpMechanism_of_action,_tmpPopularity,_tmpStatus,_tmpRow_version)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  override suspend fun searchBrands(query: String): List<BrandWithNames> {
    val _sql: String = """
        |
        |        SELECT b.id AS id, b.name AS name, b.dosage_form AS dosage_form, b.strength AS strength,
        |               g.name AS generic_name, m.name AS manufacturer_name,
        |               b.price AS price, b.pack_size AS pack_size, b.manufacturer_uuid AS manufacturer_uuid
        |        FROM brands b
        |        LEFT JOIN generics g ON g.id = b.generic_uuid AND g.status = 'ACTIVE'
        |        LEFT JOIN manufacturers m ON m.id = b.manufacturer_uuid AND m.status = 'ACTIVE'
        |        WHERE b.status = 'ACTIVE'
        |          AND ( b.name LIKE '%' || ? || '%' COLLATE NOCASE
        |             OR g.name LIKE '%' || ? || '%' COLLATE NOCASE
        |             OR m.name LIKE '%' || ? || '%' COLLATE NOCASE )
        |        ORDER BY
        |          CASE
        |            WHEN b.name = ? COLLATE NOCASE THEN 1
        |            WHEN b.name LIKE ? || ' %' COLLATE NOCASE THEN 2
        |            WHEN b.name LIKE ? || '%' COLLATE NOCASE THEN 3
        |            WHEN g.name = ? COLLATE NOCASE THEN 4
        |            WHEN g.name LIKE ? || '%' COLLATE NOCASE THEN 5
        |            WHEN b.name LIKE '% ' || ? || '%' COLLATE NOCASE THEN 6
        |            WHEN b.name LIKE '%' || ? || '%' COLLATE NOCASE THEN 7
        |            WHEN g.name LIKE '%' || ? || '%' COLLATE NOCASE THEN 8
        |            ELSE 9
        |          END,
        |          b.popularity DESC,
        |          length(b.name) ASC,
        |          b.name COLLATE NOCASE ASC
        |        LIMIT 200
        |        
        """.trimMargin()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, query)
        _argIndex = 2
        _stmt.bindText(_argIndex, query)
        _argIndex = 3
        _stmt.bindText(_argIndex, query)
        _argIndex = 4
        _stmt.bindText(_argIndex, query)
        _argIndex = 5
        _stmt.bindText(_argIndex, query)
        _argIndex = 6
        _stmt.bindText(_argIndex, query)
        _argIndex = 7
        _stmt.bindText(_argIndex, query)
        _argIndex = 8
        _stmt.bindText(_argIndex, query)
        _argIndex = 9
        _stmt.bindText(_argIndex, query)
        _argIndex = 10
        _stmt.bindText(_argIndex, query)
        _argIndex = 11
        _stmt.bindText(_argIndex, query)
        val _columnIndexOfId: Int = 0
        val _columnIndexOfName: Int = 1
        val _columnIndexOfDosageForm: Int = 2
        val _columnIndexOfStrength: Int = 3
        val _columnIndexOfGenericName: Int = 4
        val _columnIndexOfManufacturerName: Int = 5
        val _columnIndexOfPrice: Int = 6
        val _columnIndexOfPackSize: Int = 7
        val _columnIndexOfManufacturerUuid: Int = 8
        val _result: MutableList<BrandWithNames> = mutableListOf()
        while (_stmt.step()) {
          val _item: BrandWithNames
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpDosage_form: String?
          if (_stmt.isNull(_columnIndexOfDosageForm)) {
            _tmpDosage_form = null
          } else {
            _tmpDosage_form = _stmt.getText(_columnIndexOfDosageForm)
          }
          val _tmpStrength: String?
          if (_stmt.isNull(_columnIndexOfStrength)) {
            _tmpStrength = null
          } else {
            _tmpStrength = _stmt.getText(_columnIndexOfStrength)
          }
          val _tmpGeneric_name: String?
          if (_stmt.isNull(_columnIndexOfGenericName)) {
            _tmpGeneric_name = null
          } else {
            _tmpGeneric_name = _stmt.getText(_columnIndexOfGenericName)
          }
          val _tmpManufacturer_name: String?
          if (_stmt.isNull(_columnIndexOfManufacturerName)) {
            _tmpManufacturer_name = null
          } else {
            _tmpManufacturer_name = _stmt.getText(_columnIndexOfManufacturerName)
          }
          val _tmpPrice: String?
          if (_stmt.isNull(_columnIndexOfPrice)) {
            _tmpPrice = null
          } else {
            _tmpPrice = _stmt.getText(_columnIndexOfPrice)
          }
          val _tmpPack_size: String?
          if (_stmt.isNull(_columnIndexOfPackSize)) {
            _tmpPack_size = null
          } else {
            _tmpPack_size = _stmt.getText(_columnIndexOfPackSize)
          }
          val _tmpManufacturer_uuid: String?
          if (_stmt.isNull(_columnIndexOfManufacturerUuid)) {
            _tmpManufacturer_uuid = null
          } else {
            _tmpManufacturer_uuid = _stmt.getText(_columnIndexOfManufacturerUuid)
          }
          _item =
              BrandWithNames(_tmpId,_tmpName,_tmpDosage_form,_tmpStrength,_tmpGeneric_name,_tmpManufacturer_name,_tmpPrice,_tmpPack_size,_tmpManufacturer_uuid)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  override suspend fun searchBrandsIndexed(match: String, query: String): List<BrandWithNames> {
    val _sql: String = """
        |
        |        SELECT b.id AS id, b.name AS name, b.dosage_form AS dosage_form, b.strength AS strength,
        |               g.name AS generic_name, m.name AS manufacturer_name,
        |               b.price AS price, b.pack_size AS pack_size, b.manufacturer_uuid AS manufacturer_uuid
        |        FROM brand_search
        |        JOIN brands b ON b.id = brand_search.brand_id AND b.status = 'ACTIVE'
        |        LEFT JOIN generics g ON g.id = b.generic_uuid AND g.status = 'ACTIVE'
        |        LEFT JOIN manufacturers m ON m.id = b.manufacturer_uuid AND m.status = 'ACTIVE'
        |        WHERE brand_search MATCH ?
        |        ORDER BY
        |          CASE
        |            WHEN b.name = ? COLLATE NOCASE THEN 1
        |            WHEN b.name LIKE ? || ' %' COLLATE NOCASE THEN 2
        |            WHEN b.name LIKE ? || '%' COLLATE NOCASE THEN 3
        |            WHEN g.name = ? COLLATE NOCASE THEN 4
        |            WHEN g.name LIKE ? || '%' COLLATE NOCASE THEN 5
        |            WHEN b.name LIKE '% ' || ? || '%' COLLATE NOCASE THEN 6
        |            WHEN b.name LIKE '%' || ? || '%' COLLATE NOCASE THEN 7
        |            WHEN g.name LIKE '%' || ? || '%' COLLATE NOCASE THEN 8
        |            ELSE 9
        |          END,
        |          b.popularity DESC,
        |          length(b.name) ASC,
        |          b.name COLLATE NOCASE ASC
        |        LIMIT 200
        |        
        """.trimMargin()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, match)
        _argIndex = 2
        _stmt.bindText(_argIndex, query)
        _argIndex = 3
        _stmt.bindText(_argIndex, query)
        _argIndex = 4
        _stmt.bindText(_argIndex, query)
        _argIndex = 5
        _stmt.bindText(_argIndex, query)
        _argIndex = 6
        _stmt.bindText(_argIndex, query)
        _argIndex = 7
        _stmt.bindText(_argIndex, query)
        _argIndex = 8
        _stmt.bindText(_argIndex, query)
        _argIndex = 9
        _stmt.bindText(_argIndex, query)
        val _columnIndexOfId: Int = 0
        val _columnIndexOfName: Int = 1
        val _columnIndexOfDosageForm: Int = 2
        val _columnIndexOfStrength: Int = 3
        val _columnIndexOfGenericName: Int = 4
        val _columnIndexOfManufacturerName: Int = 5
        val _columnIndexOfPrice: Int = 6
        val _columnIndexOfPackSize: Int = 7
        val _columnIndexOfManufacturerUuid: Int = 8
        val _result: MutableList<BrandWithNames> = mutableListOf()
        while (_stmt.step()) {
          val _item: BrandWithNames
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpDosage_form: String?
          if (_stmt.isNull(_columnIndexOfDosageForm)) {
            _tmpDosage_form = null
          } else {
            _tmpDosage_form = _stmt.getText(_columnIndexOfDosageForm)
          }
          val _tmpStrength: String?
          if (_stmt.isNull(_columnIndexOfStrength)) {
            _tmpStrength = null
          } else {
            _tmpStrength = _stmt.getText(_columnIndexOfStrength)
          }
          val _tmpGeneric_name: String?
          if (_stmt.isNull(_columnIndexOfGenericName)) {
            _tmpGeneric_name = null
          } else {
            _tmpGeneric_name = _stmt.getText(_columnIndexOfGenericName)
          }
          val _tmpManufacturer_name: String?
          if (_stmt.isNull(_columnIndexOfManufacturerName)) {
            _tmpManufacturer_name = null
          } else {
            _tmpManufacturer_name = _stmt.getText(_columnIndexOfManufacturerName)
          }
          val _tmpPrice: String?
          if (_stmt.isNull(_columnIndexOfPrice)) {
            _tmpPrice = null
          } else {
            _tmpPrice = _stmt.getText(_columnIndexOfPrice)
          }
          val _tmpPack_size: String?
          if (_stmt.isNull(_columnIndexOfPackSize)) {
            _tmpPack_size = null
          } else {
            _tmpPack_size = _stmt.getText(_columnIndexOfPackSize)
          }
          val _tmpManufacturer_uuid: String?
          if (_stmt.isNull(_columnIndexOfManufacturerUuid)) {
            _tmpManufacturer_uuid = null
          } else {
            _tmpManufacturer_uuid = _stmt.getText(_columnIndexOfManufacturerUuid)
          }
          _item =
              BrandWithNames(_tmpId,_tmpName,_tmpDosage_form,_tmpStrength,_tmpGeneric_name,_tmpManufacturer_name,_tmpPrice,_tmpPack_size,_tmpManufacturer_uuid)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  override suspend fun searchBrandsPreferred(query: String, preferredCsv: String):
      List<BrandWithNames> {
    val _sql: String = """
        |
        |        SELECT b.id AS id, b.name AS name, b.dosage_form AS dosage_form, b.strength AS strength,
        |               g.name AS generic_name, m.name AS manufacturer_name,
        |               b.price AS price, b.pack_size AS pack_size, b.manufacturer_uuid AS manufacturer_uuid
        |        FROM brands b
        |        LEFT JOIN generics g ON g.id = b.generic_uuid AND g.status = 'ACTIVE'
        |        LEFT JOIN manufacturers m ON m.id = b.manufacturer_uuid AND m.status = 'ACTIVE'
        |        WHERE b.status = 'ACTIVE'
        |          AND ( b.name LIKE '%' || ? || '%' COLLATE NOCASE
        |             OR g.name LIKE '%' || ? || '%' COLLATE NOCASE
        |             OR m.name LIKE '%' || ? || '%' COLLATE NOCASE )
        |        ORDER BY
        |          CASE
        |            WHEN b.manufacturer_uuid IS NULL OR b.manufacturer_uuid = '' THEN 1000000
        |            WHEN INSTR(?, ',' || b.manufacturer_uuid || ',') > 0
        |              THEN INSTR(?, ',' || b.manufacturer_uuid || ',')
        |            ELSE 1000000
        |          END,
        |          CASE
        |            WHEN b.name = ? COLLATE NOCASE THEN 1
        |            WHEN b.name LIKE ? || ' %' COLLATE NOCASE THEN 2
        |            WHEN b.name LIKE ? || '%' COLLATE NOCASE THEN 3
        |            WHEN g.name = ? COLLATE NOCASE THEN 4
        |            WHEN g.name LIKE ? || '%' COLLATE NOCASE THEN 5
        |            WHEN b.name LIKE '% ' || ? || '%' COLLATE NOCASE THEN 6
        |            WHEN b.name LIKE '%' || ? || '%' COLLATE NOCASE THEN 7
        |            WHEN g.name LIKE '%' || ? || '%' COLLATE NOCASE THEN 8
        |            ELSE 9
        |          END,
        |          b.popularity DESC,
        |          length(b.name) ASC,
        |          b.name COLLATE NOCASE ASC
        |        LIMIT 200
        |        
        """.trimMargin()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, query)
        _argIndex = 2
        _stmt.bindText(_argIndex, query)
        _argIndex = 3
        _stmt.bindText(_argIndex, query)
        _argIndex = 4
        _stmt.bindText(_argIndex, preferredCsv)
        _argIndex = 5
        _stmt.bindText(_argIndex, preferredCsv)
        _argIndex = 6
        _stmt.bindText(_argIndex, query)
        _argIndex = 7
        _stmt.bindText(_argIndex, query)
        _argIndex = 8
        _stmt.bindText(_argIndex, query)
        _argIndex = 9
        _stmt.bindText(_argIndex, query)
        _argIndex = 10
        _stmt.bindText(_argIndex, query)
        _argIndex = 11
        _stmt.bindText(_argIndex, query)
        _argIndex = 12
        _stmt.bindText(_argIndex, query)
        _argIndex = 13
        _stmt.bindText(_argIndex, query)
        val _columnIndexOfId: Int = 0
        val _columnIndexOfName: Int = 1
        val _columnIndexOfDosageForm: Int = 2
        val _columnIndexOfStrength: Int = 3
        val _columnIndexOfGenericName: Int = 4
        val _columnIndexOfManufacturerName: Int = 5
        val _columnIndexOfPrice: Int = 6
        val _columnIndexOfPackSize: Int = 7
        val _columnIndexOfManufacturerUuid: Int = 8
        val _result: MutableList<BrandWithNames> = mutableListOf()
        while (_stmt.step()) {
          val _item: BrandWithNames
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpDosage_form: String?
          if (_stmt.isNull(_columnIndexOfDosageForm)) {
            _tmpDosage_form = null
          } else {
            _tmpDosage_form = _stmt.getText(_columnIndexOfDosageForm)
          }
          val _tmpStrength: String?
          if (_stmt.isNull(_columnIndexOfStrength)) {
            _tmpStrength = null
          } else {
            _tmpStrength = _stmt.getText(_columnIndexOfStrength)
          }
          val _tmpGeneric_name: String?
          if (_stmt.isNull(_columnIndexOfGenericName)) {
            _tmpGeneric_name = null
          } else {
            _tmpGeneric_name = _stmt.getText(_columnIndexOfGenericName)
          }
          val _tmpManufacturer_name: String?
          if (_stmt.isNull(_columnIndexOfManufacturerName)) {
            _tmpManufacturer_name = null
          } else {
            _tmpManufacturer_name = _stmt.getText(_columnIndexOfManufacturerName)
          }
          val _tmpPrice: String?
          if (_stmt.isNull(_columnIndexOfPrice)) {
            _tmpPrice = null
          } else {
            _tmpPrice = _stmt.getText(_columnIndexOfPrice)
          }
          val _tmpPack_size: String?
          if (_stmt.isNull(_columnIndexOfPackSize)) {
            _tmpPack_size = null
          } else {
            _tmpPack_size = _stmt.getText(_columnIndexOfPackSize)
          }
          val _tmpManufacturer_uuid: String?
          if (_stmt.isNull(_columnIndexOfManufacturerUuid)) {
            _tmpManufacturer_uuid = null
          } else {
            _tmpManufacturer_uuid = _stmt.getText(_columnIndexOfManufacturerUuid)
          }
          _item =
              BrandWithNames(_tmpId,_tmpName,_tmpDosage_form,_tmpStrength,_tmpGeneric_name,_tmpManufacturer_name,_tmpPrice,_tmpPack_size,_tmpManufacturer_uuid)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  override suspend fun searchBrandsIndexedPreferred(
    match: String,
    query: String,
    preferredCsv: String,
  ): List<BrandWithNames> {
    val _sql: String = """
        |
        |        SELECT b.id AS id, b.name AS name, b.dosage_form AS dosage_form, b.strength AS strength,
        |               g.name AS generic_name, m.name AS manufacturer_name,
        |               b.price AS price, b.pack_size AS pack_size, b.manufacturer_uuid AS manufacturer_uuid
        |        FROM brand_search
        |        JOIN brands b ON b.id = brand_search.brand_id AND b.status = 'ACTIVE'
        |        LEFT JOIN generics g ON g.id = b.generic_uuid AND g.status = 'ACTIVE'
        |        LEFT JOIN manufacturers m ON m.id = b.manufacturer_uuid AND m.status = 'ACTIVE'
        |        WHERE brand_search MATCH ?
        |        ORDER BY
        |          CASE
        |            WHEN b.manufacturer_uuid IS NULL OR b.manufacturer_uuid = '' THEN 1000000
        |            WHEN INSTR(?, ',' || b.manufacturer_uuid || ',') > 0
        |              THEN INSTR(?, ',' || b.manufacturer_uuid || ',')
        |            ELSE 1000000
        |          END,
        |          CASE
        |            WHEN b.name = ? COLLATE NOCASE THEN 1
        |            WHEN b.name LIKE ? || ' %' COLLATE NOCASE THEN 2
        |            WHEN b.name LIKE ? || '%' COLLATE NOCASE THEN 3
        |            WHEN g.name = ? COLLATE NOCASE THEN 4
        |            WHEN g.name LIKE ? || '%' COLLATE NOCASE THEN 5
        |            WHEN b.name LIKE '% ' || ? || '%' COLLATE NOCASE THEN 6
        |            WHEN b.name LIKE '%' || ? || '%' COLLATE NOCASE THEN 7
        |            WHEN g.name LIKE '%' || ? || '%' COLLATE NOCASE THEN 8
        |            ELSE 9
        |          END,
        |          b.popularity DESC,
        |          length(b.name) ASC,
        |          b.name COLLATE NOCASE ASC
        |        LIMIT 200
        |        
        """.trimMargin()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, match)
        _argIndex = 2
        _stmt.bindText(_argIndex, preferredCsv)
        _argIndex = 3
        _stmt.bindText(_argIndex, preferredCsv)
        _argIndex = 4
        _stmt.bindText(_argIndex, query)
        _argIndex = 5
        _stmt.bindText(_argIndex, query)
        _argIndex = 6
        _stmt.bindText(_argIndex, query)
        _argIndex = 7
        _stmt.bindText(_argIndex, query)
        _argIndex = 8
        _stmt.bindText(_argIndex, query)
        _argIndex = 9
        _stmt.bindText(_argIndex, query)
        _argIndex = 10
        _stmt.bindText(_argIndex, query)
        _argIndex = 11
        _stmt.bindText(_argIndex, query)
        val _columnIndexOfId: Int = 0
        val _columnIndexOfName: Int = 1
        val _columnIndexOfDosageForm: Int = 2
        val _columnIndexOfStrength: Int = 3
        val _columnIndexOfGenericName: Int = 4
        val _columnIndexOfManufacturerName: Int = 5
        val _columnIndexOfPrice: Int = 6
        val _columnIndexOfPackSize: Int = 7
        val _columnIndexOfManufacturerUuid: Int = 8
        val _result: MutableList<BrandWithNames> = mutableListOf()
        while (_stmt.step()) {
          val _item: BrandWithNames
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpDosage_form: String?
          if (_stmt.isNull(_columnIndexOfDosageForm)) {
            _tmpDosage_form = null
          } else {
            _tmpDosage_form = _stmt.getText(_columnIndexOfDosageForm)
          }
          val _tmpStrength: String?
          if (_stmt.isNull(_columnIndexOfStrength)) {
            _tmpStrength = null
          } else {
            _tmpStrength = _stmt.getText(_columnIndexOfStrength)
          }
          val _tmpGeneric_name: String?
          if (_stmt.isNull(_columnIndexOfGenericName)) {
            _tmpGeneric_name = null
          } else {
            _tmpGeneric_name = _stmt.getText(_columnIndexOfGenericName)
          }
          val _tmpManufacturer_name: String?
          if (_stmt.isNull(_columnIndexOfManufacturerName)) {
            _tmpManufacturer_name = null
          } else {
            _tmpManufacturer_name = _stmt.getText(_columnIndexOfManufacturerName)
          }
          val _tmpPrice: String?
          if (_stmt.isNull(_columnIndexOfPrice)) {
            _tmpPrice = null
          } else {
            _tmpPrice = _stmt.getText(_columnIndexOfPrice)
          }
          val _tmpPack_size: String?
          if (_stmt.isNull(_columnIndexOfPackSize)) {
            _tmpPack_size = null
          } else {
            _tmpPack_size = _stmt.getText(_columnIndexOfPackSize)
          }
          val _tmpManufacturer_uuid: String?
          if (_stmt.isNull(_columnIndexOfManufacturerUuid)) {
            _tmpManufacturer_uuid = null
          } else {
            _tmpManufacturer_uuid = _stmt.getText(_columnIndexOfManufacturerUuid)
          }
          _item =
              BrandWithNames(_tmpId,_tmpName,_tmpDosage_form,_tmpStrength,_tmpGeneric_name,_tmpManufacturer_name,_tmpPrice,_tmpPack_size,_tmpManufacturer_uuid)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  override suspend fun findAlternativesForBrand(brandId: String): List<BrandWithNames> {
    val _sql: String = """
        |
        |        SELECT b.id AS id, b.name AS name, b.dosage_form AS dosage_form, b.strength AS strength,
        |               g.name AS generic_name, m.name AS manufacturer_name,
        |               b.price AS price, b.pack_size AS pack_size, b.manufacturer_uuid AS manufacturer_uuid
        |        FROM brands b
        |        LEFT JOIN generics g ON g.id = b.generic_uuid AND g.status = 'ACTIVE'
        |        LEFT JOIN manufacturers m ON m.id = b.manufacturer_uuid AND m.status = 'ACTIVE'
        |        WHERE b.status = 'ACTIVE'
        |          AND b.id != ?
        |          AND b.generic_uuid = (SELECT generic_uuid FROM brands WHERE id = ?)
        |        ORDER BY b.popularity DESC, b.name COLLATE NOCASE ASC
        |        LIMIT 200
        |        
        """.trimMargin()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, brandId)
        _argIndex = 2
        _stmt.bindText(_argIndex, brandId)
        val _columnIndexOfId: Int = 0
        val _columnIndexOfName: Int = 1
        val _columnIndexOfDosageForm: Int = 2
        val _columnIndexOfStrength: Int = 3
        val _columnIndexOfGenericName: Int = 4
        val _columnIndexOfManufacturerName: Int = 5
        val _columnIndexOfPrice: Int = 6
        val _columnIndexOfPackSize: Int = 7
        val _columnIndexOfManufacturerUuid: Int = 8
        val _result: MutableList<BrandWithNames> = mutableListOf()
        while (_stmt.step()) {
          val _item: BrandWithNames
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpDosage_form: String?
          if (_stmt.isNull(_columnIndexOfDosageForm)) {
            _tmpDosage_form = null
          } else {
            _tmpDosage_form = _stmt.getText(_columnIndexOfDosageForm)
          }
          val _tmpStrength: String?
          if (_stmt.isNull(_columnIndexOfStrength)) {
            _tmpStrength = null
          } else {
            _tmpStrength = _stmt.getText(_columnIndexOfStrength)
          }
          val _tmpGeneric_name: String?
          if (_stmt.isNull(_columnIndexOfGenericName)) {
            _tmpGeneric_name = null
          } else {
            _tmpGeneric_name = _stmt.getText(_columnIndexOfGenericName)
          }
          val _tmpManufacturer_name: String?
          if (_stmt.isNull(_columnIndexOfManufacturerName)) {
            _tmpManufacturer_name = null
          } else {
            _tmpManufacturer_name = _stmt.getText(_columnIndexOfManufacturerName)
          }
          val _tmpPrice: String?
          if (_stmt.isNull(_columnIndexOfPrice)) {
            _tmpPrice = null
          } else {
            _tmpPrice = _stmt.getText(_columnIndexOfPrice)
          }
          val _tmpPack_size: String?
          if (_stmt.isNull(_columnIndexOfPackSize)) {
            _tmpPack_size = null
          } else {
            _tmpPack_size = _stmt.getText(_columnIndexOfPackSize)
          }
          val _tmpManufacturer_uuid: String?
          if (_stmt.isNull(_columnIndexOfManufacturerUuid)) {
            _tmpManufacturer_uuid = null
          } else {
            _tmpManufacturer_uuid = _stmt.getText(_columnIndexOfManufacturerUuid)
          }
          _item =
              BrandWithNames(_tmpId,_tmpName,_tmpDosage_form,_tmpStrength,_tmpGeneric_name,_tmpManufacturer_name,_tmpPrice,_tmpPack_size,_tmpManufacturer_uuid)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  override suspend fun getBrandById(brandId: String): BrandWithNames? {
    val _sql: String = """
        |
        |        SELECT b.id AS id, b.name AS name, b.dosage_form AS dosage_form, b.strength AS strength,
        |               g.name AS generic_name, m.name AS manufacturer_name,
        |               b.price AS price, b.pack_size AS pack_size, b.manufacturer_uuid AS manufacturer_uuid
        |        FROM brands b
        |        LEFT JOIN generics g ON g.id = b.generic_uuid AND g.status = 'ACTIVE'
        |        LEFT JOIN manufacturers m ON m.id = b.manufacturer_uuid AND m.status = 'ACTIVE'
        |        WHERE b.id = ? AND b.status = 'ACTIVE'
        |        
        """.trimMargin()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, brandId)
        val _columnIndexOfId: Int = 0
        val _columnIndexOfName: Int = 1
        val _columnIndexOfDosageForm: Int = 2
        val _columnIndexOfStrength: Int = 3
        val _columnIndexOfGenericName: Int = 4
        val _columnIndexOfManufacturerName: Int = 5
        val _columnIndexOfPrice: Int = 6
        val _columnIndexOfPackSize: Int = 7
        val _columnIndexOfManufacturerUuid: Int = 8
        val _result: BrandWithNames?
        if (_stmt.step()) {
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpDosage_form: String?
          if (_stmt.isNull(_columnIndexOfDosageForm)) {
            _tmpDosage_form = null
          } else {
            _tmpDosage_form = _stmt.getText(_columnIndexOfDosageForm)
          }
          val _tmpStrength: String?
          if (_stmt.isNull(_columnIndexOfStrength)) {
            _tmpStrength = null
          } else {
            _tmpStrength = _stmt.getText(_columnIndexOfStrength)
          }
          val _tmpGeneric_name: String?
          if (_stmt.isNull(_columnIndexOfGenericName)) {
            _tmpGeneric_name = null
          } else {
            _tmpGeneric_name = _stmt.getText(_columnIndexOfGenericName)
          }
          val _tmpManufacturer_name: String?
          if (_stmt.isNull(_columnIndexOfManufacturerName)) {
            _tmpManufacturer_name = null
          } else {
            _tmpManufacturer_name = _stmt.getText(_columnIndexOfManufacturerName)
          }
          val _tmpPrice: String?
          if (_stmt.isNull(_columnIndexOfPrice)) {
            _tmpPrice = null
          } else {
            _tmpPrice = _stmt.getText(_columnIndexOfPrice)
          }
          val _tmpPack_size: String?
          if (_stmt.isNull(_columnIndexOfPackSize)) {
            _tmpPack_size = null
          } else {
            _tmpPack_size = _stmt.getText(_columnIndexOfPackSize)
          }
          val _tmpManufacturer_uuid: String?
          if (_stmt.isNull(_columnIndexOfManufacturerUuid)) {
            _tmpManufacturer_uuid = null
          } else {
            _tmpManufacturer_uuid = _stmt.getText(_columnIndexOfManufacturerUuid)
          }
          _result =
              BrandWithNames(_tmpId,_tmpName,_tmpDosage_form,_tmpStrength,_tmpGeneric_name,_tmpManufacturer_name,_tmpPrice,_tmpPack_size,_tmpManufacturer_uuid)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  override suspend fun topBrands(limit: Int): List<BrandWithNames> {
    val _sql: String = """
        |
        |        SELECT b.id AS id, b.name AS name, b.dosage_form AS dosage_form, b.strength AS strength,
        |               g.name AS generic_name, m.name AS manufacturer_name,
        |               b.price AS price, b.pack_size AS pack_size, b.manufacturer_uuid AS manufacturer_uuid
        |        FROM brands b
        |        LEFT JOIN generics g ON g.id = b.generic_uuid AND g.status = 'ACTIVE'
        |        LEFT JOIN manufacturers m ON m.id = b.manufacturer_uuid AND m.status = 'ACTIVE'
        |        WHERE b.status = 'ACTIVE'
        |        ORDER BY b.popularity DESC, b.name COLLATE NOCASE ASC
        |        LIMIT ?
        |        
        """.trimMargin()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, limit.toLong())
        val _columnIndexOfId: Int = 0
        val _columnIndexOfName: Int = 1
        val _columnIndexOfDosageForm: Int = 2
        val _columnIndexOfStrength: Int = 3
        val _columnIndexOfGenericName: Int = 4
        val _columnIndexOfManufacturerName: Int = 5
        val _columnIndexOfPrice: Int = 6
        val _columnIndexOfPackSize: Int = 7
        val _columnIndexOfManufacturerUuid: Int = 8
        val _result: MutableList<BrandWithNames> = mutableListOf()
        while (_stmt.step()) {
          val _item: BrandWithNames
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpDosage_form: String?
          if (_stmt.isNull(_columnIndexOfDosageForm)) {
            _tmpDosage_form = null
          } else {
            _tmpDosage_form = _stmt.getText(_columnIndexOfDosageForm)
          }
          val _tmpStrength: String?
          if (_stmt.isNull(_columnIndexOfStrength)) {
            _tmpStrength = null
          } else {
            _tmpStrength = _stmt.getText(_columnIndexOfStrength)
          }
          val _tmpGeneric_name: String?
          if (_stmt.isNull(_columnIndexOfGenericName)) {
            _tmpGeneric_name = null
          } else {
            _tmpGeneric_name = _stmt.getText(_columnIndexOfGenericName)
          }
          val _tmpManufacturer_name: String?
          if (_stmt.isNull(_columnIndexOfManufacturerName)) {
            _tmpManufacturer_name = null
          } else {
            _tmpManufacturer_name = _stmt.getText(_columnIndexOfManufacturerName)
          }
          val _tmpPrice: String?
          if (_stmt.isNull(_columnIndexOfPrice)) {
            _tmpPrice = null
          } else {
            _tmpPrice = _stmt.getText(_columnIndexOfPrice)
          }
          val _tmpPack_size: String?
          if (_stmt.isNull(_columnIndexOfPackSize)) {
            _tmpPack_size = null
          } else {
            _tmpPack_size = _stmt.getText(_columnIndexOfPackSize)
          }
          val _tmpManufacturer_uuid: String?
          if (_stmt.isNull(_columnIndexOfManufacturerUuid)) {
            _tmpManufacturer_uuid = null
          } else {
            _tmpManufacturer_uuid = _stmt.getText(_columnIndexOfManufacturerUuid)
          }
          _item =
              BrandWithNames(_tmpId,_tmpName,_tmpDosage_form,_tmpStrength,_tmpGeneric_name,_tmpManufacturer_name,_tmpPrice,_tmpPack_size,_tmpManufacturer_uuid)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  override suspend fun activeBrandCount(): Int {
    val _sql: String = "SELECT COUNT(*) FROM brands WHERE status = 'ACTIVE'"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Int
        if (_stmt.step()) {
          val _tmp: Int
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp
        } else {
          _result = 0
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  override fun observeActiveBrandCount(): Flow<Int> {
    val _sql: String = "SELECT COUNT(*) FROM brands WHERE status = 'ACTIVE'"
    return createFlow(__db, false, arrayOf("brands")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Int
        if (_stmt.step()) {
          val _tmp: Int
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp
        } else {
          _result = 0
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  override suspend fun brandsByIds(ids: List<String>): List<BrandWithNames> {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("\n")
    _stringBuilder.append("        SELECT b.id AS id, b.name AS name, b.dosage_form AS dosage_form, b.strength AS strength,")
    _stringBuilder.append("\n")
    _stringBuilder.append("               g.name AS generic_name, m.name AS manufacturer_name,")
    _stringBuilder.append("\n")
    _stringBuilder.append("               b.price AS price, b.pack_size AS pack_size, b.manufacturer_uuid AS manufacturer_uuid")
    _stringBuilder.append("\n")
    _stringBuilder.append("        FROM brands b")
    _stringBuilder.append("\n")
    _stringBuilder.append("        LEFT JOIN generics g ON g.id = b.generic_uuid AND g.status = 'ACTIVE'")
    _stringBuilder.append("\n")
    _stringBuilder.append("        LEFT JOIN manufacturers m ON m.id = b.manufacturer_uuid AND m.status = 'ACTIVE'")
    _stringBuilder.append("\n")
    _stringBuilder.append("        WHERE b.id IN (")
    val _inputSize: Int = ids.size
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(") AND b.status = 'ACTIVE'")
    _stringBuilder.append("\n")
    _stringBuilder.append("        ")
    val _sql: String = _stringBuilder.toString()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        for (_item in ids) {
          _stmt.bindText(_argIndex, _item)
          _argIndex++
        }
        val _columnIndexOfId: Int = 0
        val _columnIndexOfName: Int = 1
        val _columnIndexOfDosageForm: Int = 2
        val _columnIndexOfStrength: Int = 3
        val _columnIndexOfGenericName: Int = 4
        val _columnIndexOfManufacturerName: Int = 5
        val _columnIndexOfPrice: Int = 6
        val _columnIndexOfPackSize: Int = 7
        val _columnIndexOfManufacturerUuid: Int = 8
        val _result: MutableList<BrandWithNames> = mutableListOf()
        while (_stmt.step()) {
          val _item_1: BrandWithNames
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpDosage_form: String?
          if (_stmt.isNull(_columnIndexOfDosageForm)) {
            _tmpDosage_form = null
          } else {
            _tmpDosage_form = _stmt.getText(_columnIndexOfDosageForm)
          }
          val _tmpStrength: String?
          if (_stmt.isNull(_columnIndexOfStrength)) {
            _tmpStrength = null
          } else {
            _tmpStrength = _stmt.getText(_columnIndexOfStrength)
          }
          val _tmpGeneric_name: String?
          if (_stmt.isNull(_columnIndexOfGenericName)) {
            _tmpGeneric_name = null
          } else {
            _tmpGeneric_name = _stmt.getText(_columnIndexOfGenericName)
          }
          val _tmpManufacturer_name: String?
          if (_stmt.isNull(_columnIndexOfManufacturerName)) {
            _tmpManufacturer_name = null
          } else {
            _tmpManufacturer_name = _stmt.getText(_columnIndexOfManufacturerName)
          }
          val _tmpPrice: String?
          if (_stmt.isNull(_columnIndexOfPrice)) {
            _tmpPrice = null
          } else {
            _tmpPrice = _stmt.getText(_columnIndexOfPrice)
          }
          val _tmpPack_size: String?
          if (_stmt.isNull(_columnIndexOfPackSize)) {
            _tmpPack_size = null
          } else {
            _tmpPack_size = _stmt.getText(_columnIndexOfPackSize)
          }
          val _tmpManufacturer_uuid: String?
          if (_stmt.isNull(_columnIndexOfManufacturerUuid)) {
            _tmpManufacturer_uuid = null
          } else {
            _tmpManufacturer_uuid = _stmt.getText(_columnIndexOfManufacturerUuid)
          }
          _item_1 =
              BrandWithNames(_tmpId,_tmpName,_tmpDosage_form,_tmpStrength,_tmpGeneric_name,_tmpManufacturer_name,_tmpPrice,_tmpPack_size,_tmpManufacturer_uuid)
          _result.add(_item_1)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  override suspend fun brandPrices(brandIds: List<String>): List<BrandPrice> {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("SELECT b.id AS id, b.price AS price FROM brands b WHERE b.id IN (")
    val _inputSize: Int = brandIds.size
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(") AND b.status = 'ACTIVE'")
    val _sql: String = _stringBuilder.toString()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        for (_item in brandIds) {
          _stmt.bindText(_argIndex, _item)
          _argIndex++
        }
        val _columnIndexOfId: Int = 0
        val _columnIndexOfPrice: Int = 1
        val _result: MutableList<BrandPrice> = mutableListOf()
        while (_stmt.step()) {
          val _item_1: BrandPrice
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpPrice: String?
          if (_stmt.isNull(_columnIndexOfPrice)) {
            _tmpPrice = null
          } else {
            _tmpPrice = _stmt.getText(_columnIndexOfPrice)
          }
          _item_1 = BrandPrice(_tmpId,_tmpPrice)
          _result.add(_item_1)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  override suspend fun searchManufacturers(query: String, limit: Int): List<ManufacturerRow> {
    val _sql: String = """
        |
        |        SELECT m.id AS id, m.name AS name
        |        FROM manufacturers m
        |        WHERE m.status = 'ACTIVE'
        |          AND m.name LIKE '%' || ? || '%' COLLATE NOCASE
        |        ORDER BY
        |          CASE
        |            WHEN m.name LIKE ? || '%' COLLATE NOCASE THEN 1
        |            WHEN m.name LIKE '% ' || ? || '%' COLLATE NOCASE THEN 2
        |            ELSE 3
        |          END,
        |          m.name COLLATE NOCASE ASC
        |        LIMIT ?
        |        
        """.trimMargin()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, query)
        _argIndex = 2
        _stmt.bindText(_argIndex, query)
        _argIndex = 3
        _stmt.bindText(_argIndex, query)
        _argIndex = 4
        _stmt.bindLong(_argIndex, limit.toLong())
        val _columnIndexOfId: Int = 0
        val _columnIndexOfName: Int = 1
        val _result: MutableList<ManufacturerRow> = mutableListOf()
        while (_stmt.step()) {
          val _item: ManufacturerRow
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          _item = ManufacturerRow(_tmpId,_tmpName)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  override suspend fun manufacturersByIds(ids: List<String>): List<ManufacturerRow> {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("SELECT m.id AS id, m.name AS name FROM manufacturers m WHERE m.id IN (")
    val _inputSize: Int = ids.size
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(") AND m.status = 'ACTIVE'")
    val _sql: String = _stringBuilder.toString()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        for (_item in ids) {
          _stmt.bindText(_argIndex, _item)
          _argIndex++
        }
        val _columnIndexOfId: Int = 0
        val _columnIndexOfName: Int = 1
        val _result: MutableList<ManufacturerRow> = mutableListOf()
        while (_stmt.step()) {
          val _item_1: ManufacturerRow
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          _item_1 = ManufacturerRow(_tmpId,_tmpName)
          _result.add(_item_1)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  override suspend fun activeManufacturerCount(): Int {
    val _sql: String = "SELECT COUNT(*) FROM manufacturers WHERE status = 'ACTIVE'"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Int
        if (_stmt.step()) {
          val _tmp: Int
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp
        } else {
          _result = 0
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  override suspend fun busiestManufacturers(limit: Int): List<ManufacturerRow> {
    val _sql: String = """
        |
        |        SELECT m.id AS id, m.name AS name
        |        FROM manufacturers m
        |        JOIN brands b ON b.manufacturer_uuid = m.id AND b.status = 'ACTIVE'
        |        WHERE m.status = 'ACTIVE'
        |        GROUP BY m.id
        |        ORDER BY COUNT(b.id) DESC, m.name COLLATE NOCASE ASC
        |        LIMIT ?
        |        
        """.trimMargin()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, limit.toLong())
        val _columnIndexOfId: Int = 0
        val _columnIndexOfName: Int = 1
        val _result: MutableList<ManufacturerRow> = mutableListOf()
        while (_stmt.step()) {
          val _item: ManufacturerRow
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          _item = ManufacturerRow(_tmpId,_tmpName)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
