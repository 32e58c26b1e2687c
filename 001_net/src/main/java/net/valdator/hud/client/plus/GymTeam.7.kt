package net.valdator.hud.client.plus
