package net.valdator.hud.client.plus

/** Click a Top-N row → open that member's page. */
internal fun topPageMemberClick(nav: StatsNav, name: String): () -> Unit = { nav.openMember(name) }
