/*
 * Stores a loyalty card as an ORMLite row in the loyalty_card table and passes it between Android
 * components as a Parcelable.
 */
package com.valmelia.booking.lib.model

import android.os.Parcelable
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable
import com.valmelia.booking.lib.store.database.LoyaltyCardDao
import kotlinx.android.parcel.Parcelize

/**
 * Every property has a default, so Kotlin also generates the no-argument constructor that ORMLite
 * uses to build rows.
 */
@DatabaseTable(tableName = "loyalty_card", daoClass = LoyaltyCardDao::class)
@Parcelize
class LoyaltyCard(
	@DatabaseField(columnName = "card_number") var number: Long = 0,
    @DatabaseField(columnName = "card_balance") var balance: Double = 0.0,
    @DatabaseField(columnName = "card_name") var programName: String = "",
    @DatabaseField(columnName = "card_description") var programDescription: String = "",
    @DatabaseField(columnName = "minimum_payment") var minimumPayment: Double = 0.0
) : AbstractStorableEntity(), Parcelable
