package net.valdator.hud.client.plus

/** A buy or sell action on an exchange row. */
private class ExchangeAction(val buy: Boolean, val isCase: Boolean, val amount: Int, val text: String)
