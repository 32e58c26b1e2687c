/*
 * Models featured entries as a sealed hierarchy read from JSON, where the "type" key selects
 * Cosmetic, Bundle or Empty by serial name. Height defaults to width, so an entry without a height
 * is square, e.g. a bare Bundle is 2 by 2.
 */
package net.valdator.hud.client.cosmetics.runtime.mod.cosmetics.featured

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import kotlinx.serialization.json.JsonClassDiscriminator
import net.valdator.hud.client.cosmetics.runtime.mod.cosmetics.settings.CosmeticSetting

@Serializable
@JsonClassDiscriminator("type")
sealed class FeaturedItem {
	abstract val width: Int
	abstract val height: Int
	abstract val type: FeaturedItemType

	@Serializable
	@SerialName("COSMETIC")
	data class Cosmetic(
		val cosmetic: String,
		val settings: List<CosmeticSetting>,
		override val width: Int = 1,
		override val height: Int = width
	) : FeaturedItem() {
		/**
		 * Transient keeps this out of the JSON, since the discriminator key already fixes the
		 * subclass.
		 */
		@Transient
		override val type: FeaturedItemType = FeaturedItemType.COSMETIC
	}

	@Serializable
	@SerialName("BUNDLE")
	data class Bundle(
		val bundle: String,
		override val width: Int = 2,
		override val height: Int = width
	) : FeaturedItem() {
		@Transient
		override val type: FeaturedItemType = FeaturedItemType.BUNDLE
	}

	@Serializable
	@SerialName("EMPTY")
	data class Empty(
		override val width: Int,
		override val height: Int = width
	) : FeaturedItem() {
		@Transient
		override val type: FeaturedItemType = FeaturedItemType.EMPTY
	}
}
