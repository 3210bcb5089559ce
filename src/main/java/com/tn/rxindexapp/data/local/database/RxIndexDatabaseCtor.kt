package com.tn.rxindexapp.data.local.database

import androidx.room.RoomDatabaseConstructor

// The implementation it builds, RxIndexDatabase_Impl, is the Room-generated class.
object RxIndexDatabaseCtor : RoomDatabaseConstructor<RxIndexDatabase> {
    /**
     * Room calls this to create the database instance.
     */
    override fun initialize(): RxIndexDatabase = RxIndexDatabase_Impl()
}
