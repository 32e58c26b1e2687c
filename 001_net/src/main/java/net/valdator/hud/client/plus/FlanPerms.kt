/*
 * Holds a fixed catalogue of claim permissions and answers display lookups for them, all keyed by
 * the bare path of a permission id rather than the full namespaced id. A caller passes a full id
 * to of() or path(). Both strip the namespace the same way, so their results line up with the keys
 * in info, groups and territory. The groups, the territory list and the presets are read-only
 * lists that the UI can walk in the order written. Any path without an entry in info still gets a
 * readable FlanPermInfo built from the id, so lookups never fail.
 */
package net.valdator.hud.client.plus

/**
 * Flan permissions catalogue: names, descriptions and icon names, grouped for the UI.
 * Lookups use the part of the permission id after ':'.
 */
object FlanPerms {
    /**
     * Keyed by bare path, never by namespaced id, so a lookup only matches after the namespace is
     * cut off as in of(). Each value gives a display title, a description and an icon name.
     * Several paths share an icon, so icon names are not unique. Every key here is listed in
     * exactly one place, either in one of the groups or in territory: the groups hold 53 paths and
     * territory holds 15, which adds up to the 68 entries. A new key needs a place in one of those
     * lists to show up in a grouped view.
     */
    private val info: Map<String, FlanPermInfo> = mapOf(
        "break" to FlanPermInfo("Ломать блоки", "Разрушать любые блоки", "hand"),
        "place" to FlanPermInfo("Ставить блоки", "Строить и класть блоки", "plus"),
        "bucket" to FlanPermInfo("Вёдра", "Лить и набирать воду и лаву", "potion"),
        "trample" to FlanPermInfo("Топтать грядки", "Вытаптывать пашню и яйца черепах", "leaf"),
        "endcrystal_place" to FlanPermInfo("Кристаллы Энда", "Ставить кристаллы Энда", "sparkle"),
        "armorstand" to FlanPermInfo("Стойки для брони", "Менять броню на стойках", "user"),
        "break_non_living" to FlanPermInfo("Ломать вагонетки и стойки", "Разрушать неживые сущности", "hand"),
        "archeology" to FlanPermInfo("Археология", "Чистить подозрительные блоки", "search"),
        "lock_items" to FlanPermInfo("Блокировка предметов", "Использовать предметы с блокировкой", "lock"),
        "create_contraption" to FlanPermInfo("Механизмы", "Собирать механизмы из модов", "settings-cog"),
        "open_container" to FlanPermInfo("Сундуки и печи", "Открывать контейнеры", "archive"),
        "interact_block" to FlanPermInfo("Прочие блоки", "Использовать остальные блоки", "hand"),
        "interact_sign" to FlanPermInfo("Таблички", "Править и красить таблички", "scroll-vertical"),
        "anvil" to FlanPermInfo("Наковальня", "Пользоваться наковальней", "hand"),
        "bed" to FlanPermInfo("Кровать", "Спать в кровати", "moon"),
        "beacon" to FlanPermInfo("Маяк", "Менять эффект маяка", "zap"),
        "enchantment" to FlanPermInfo("Стол зачарований", "Зачаровывать предметы", "magic-edit"),
        "jukebox" to FlanPermInfo("Проигрыватель", "Вставлять и доставать диски", "bulletlist"),
        "enderchest" to FlanPermInfo("Эндер-сундук", "Открывать эндер-сундук", "archive"),
        "noteblock" to FlanPermInfo("Нотные блоки", "Менять ноты", "bulletlist"),
        "lectern_take" to FlanPermInfo("Кафедра", "Брать книги с кафедры", "book-open"),
        "itemframe_rotate" to FlanPermInfo("Рамки", "Вращать предметы в рамках", "hand"),
        "door" to FlanPermInfo("Двери", "Открывать и закрывать двери", "home"),
        "fence_gate" to FlanPermInfo("Калитки", "Открывать калитки", "home"),
        "trapdoor" to FlanPermInfo("Люки", "Открывать люки", "home"),
        "button_lever" to FlanPermInfo("Кнопки и рычаги", "Нажимать кнопки и рычаги", "zap"),
        "pressure_plate" to FlanPermInfo("Нажимные плиты", "Активировать плиты шагом", "zap"),
        "redstone" to FlanPermInfo("Редстоун", "Менять схемы из редстоуна", "zap"),
        "target_block" to FlanPermInfo("Мишени", "Попадать в мишени", "target"),
        "projectiles" to FlanPermInfo("Снаряды", "Стрелы и снаряды действуют на блоки", "target"),
        "animal_interact" to FlanPermInfo("Общаться с животными", "Стричь, доить, кормить", "heart"),
        "hurt_animal" to FlanPermInfo("Бить животных", "Наносить урон животным", "sword"),
        "hurt_named" to FlanPermInfo("Бить именных существ", "Наносить урон существам с именем", "sword"),
        "trading" to FlanPermInfo("Торговля", "Торговать с жителями", "wallet"),
        "drop" to FlanPermInfo("Выбрасывать предметы", "Бросать вещи на землю", "hand"),
        "pickup" to FlanPermInfo("Подбирать предметы", "Поднимать вещи с земли", "hand"),
        "xp" to FlanPermInfo("Подбирать опыт", "Собирать шарики опыта", "sparkles"),
        "ender_pearl" to FlanPermInfo("Жемчуг Энда", "Телепортироваться жемчугом", "sparkle"),
        "chorus_fruit" to FlanPermInfo("Плод хоруса", "Телепортироваться плодом хоруса", "sparkle"),
        "wind_charge" to FlanPermInfo("Ветряной заряд", "Использовать ветряные заряды", "feather"),
        "boat" to FlanPermInfo("Лодки", "Садиться в лодки", "ship"),
        "minecart" to FlanPermInfo("Вагонетки", "Садиться в вагонетки", "ship"),
        "portal" to FlanPermInfo("Порталы", "Пользоваться порталами", "globe"),
        "can_stay" to FlanPermInfo("Находиться на территории", "Если запретить, чужих выгонит", "tent"),
        "teleport" to FlanPermInfo("Телепорт к дому", "Телепортироваться в приват", "map-pin-home"),
        "flight" to FlanPermInfo("Полёт", "Летать внутри привата", "feather"),
        "may_flight" to FlanPermInfo("Разрешён полёт", "Даёт возможность летать", "feather"),
        "no_hunger" to FlanPermInfo("Без голода", "Голод не тратится", "heart"),
        "vehicle_pass" to FlanPermInfo("Проезд на транспорте", "Заезжать на транспорте", "ship"),
        "claim_message" to FlanPermInfo("Менять сообщения", "Править приветствие и прощание", "message-text"),
        "edit_claim" to FlanPermInfo("Менять границы", "Расширять и удалять приват", "castle"),
        "edit_perms" to FlanPermInfo("Менять права", "Управлять игроками и правами", "shield"),
        "edit_potions" to FlanPermInfo("Менять эффекты", "Настраивать эффекты привата", "potion"),
        "explosions" to FlanPermInfo("Взрывы", "Крипперы, TNT и другие взрывы ломают блоки", "fire"),
        "wither" to FlanPermInfo("Иссушитель", "Иссушитель ломает блоки", "skull"),
        "enderman" to FlanPermInfo("Эндермены", "Эндермены переносят блоки", "skull"),
        "snow_golem" to FlanPermInfo("Снежные големы", "Големы оставляют снег", "leaf"),
        "fire_spread" to FlanPermInfo("Распространение огня", "Огонь переходит на соседние блоки", "fire"),
        "water_border" to FlanPermInfo("Вода и лава снаружи", "Жидкости затекают через границу", "potion"),
        "piston_border" to FlanPermInfo("Поршни снаружи", "Поршни двигают блоки через границу", "zap"),
        "disable_monster_spawn" to FlanPermInfo("Без спавна монстров", "Монстры не появляются в привате", "shield"),
        "disable_mob_spawn" to FlanPermInfo("Без спавна мобов", "Никто не появляется в привате", "shield"),
        "lightning" to FlanPermInfo("Молнии", "Молнии бьют по территории", "zap"),
        "fake_player" to FlanPermInfo("Автоматика", "Механизмы-«игроки» могут работать", "settings-cog"),
        "player_mob_spawn" to FlanPermInfo("Яйца призыва", "Спавнить существ яйцами", "sparkle"),
        "sculk" to FlanPermInfo("Скалк", "Скалк распространяется", "skull"),
        "raid" to FlanPermInfo("Рейды", "Рейды могут начаться в привате", "sword"),
        "hurt_player" to FlanPermInfo("Бой между игроками", "Игроки могут бить друг друга", "sword"),
    )

    /**
     * The UI order comes from these lists, not from the order of info, so the two orders are free
     * to differ. The entries are bare paths. To check a full id against a group, a caller first
     * converts it with path() and then tests membership. A path listed here with no entry in info
     * would still display, through the fallback in of().
     */
    val groups: List<FlanPermGroup> = listOf(
        FlanPermGroup("Строительство", listOf(
            "break", "place", "bucket", "trample", "endcrystal_place", "armorstand",
            "break_non_living", "archeology", "create_contraption")),
        FlanPermGroup("Двери и механизмы", listOf(
            "door", "fence_gate", "trapdoor", "button_lever", "pressure_plate",
            "redstone", "target_block", "projectiles")),
        FlanPermGroup("Хранилища и блоки", listOf(
            "open_container", "enderchest", "interact_block", "interact_sign",
            "anvil", "enchantment", "beacon", "bed", "jukebox", "noteblock",
            "lectern_take", "itemframe_rotate", "lock_items")),
        FlanPermGroup("Существа", listOf(
            "animal_interact", "hurt_animal", "hurt_named", "trading")),
        FlanPermGroup("Игрок", listOf(
            "pickup", "drop", "xp", "ender_pearl", "chorus_fruit", "wind_charge",
            "boat", "minecart", "portal", "vehicle_pass", "can_stay", "teleport",
            "flight", "may_flight", "no_hunger")),
        FlanPermGroup("Управление приватом", listOf(
            "claim_message", "edit_perms", "edit_claim", "edit_potions")),
    )

    /** Toggles that belong to the territory itself, not to a player. */
    val territory: List<String> = listOf(
        "explosions", "fire_spread", "hurt_player", "disable_monster_spawn",
        "disable_mob_spawn", "enderman", "wither", "snow_golem", "lightning",
        "water_border", "piston_border", "fake_player", "player_mob_spawn",
        "sculk", "raid",
    )

    /**
     * Always returns a value. Known paths get their catalogue entry, and any other path gets an
     * entry made from the id itself, so callers never deal with null.
     */
    fun of(id: String): FlanPermInfo {
        // substringAfter cuts at the first ':' only, so "a:b:c" becomes "b:c". An id with no ':'
        // is returned whole, because the default value for a missing delimiter is the input
        // string. A plain "door" therefore still finds its entry.
        val path = id.substringAfter(':')
        // Returns the catalogue entry at once when the path is known. For example,
        // "x:open_container" yields the container entry with the "archive" icon.
        info[path]?.let { return it }
        // For an unknown path, the title is built from the path by turning underscores into
        // spaces. For example, "othermod:auto_craft" becomes "auto craft".
        val name = path.replace('_', ' ')
        // Only the first character is capitalised, so "auto craft" becomes "Auto craft". Such
        // entries always get the same fixed description and the "lock" icon, so every unknown
        // permission looks alike apart from its title.
        return FlanPermInfo(name.replaceFirstChar { it.uppercase() }, "Право другого мода", "lock")
    }

    /**
     * Uses the same namespace cut as of(), so ids compared against groups or territory line up
     * with the catalogue keys. For example, "x:door" becomes "door". An id with no ':' is returned
     * unchanged.
     */
    fun path(id: String) = id.substringAfter(':')

    /** Permission presets: id, title and description. */
    val presets: List<Triple<String, String, String>> = listOf(
        Triple("none", "Закрыто", "Ничего нельзя"),
        Triple("guest", "Гость", "Двери, кнопки, торговля"),
        Triple("resident", "Житель", "Ещё сундуки и кровати"),
        Triple("builder", "Строитель", "Ещё ломать и строить"),
    )
}
