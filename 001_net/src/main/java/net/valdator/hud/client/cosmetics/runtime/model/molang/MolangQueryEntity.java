package net.valdator.hud.client.cosmetics.runtime.model.molang;

import java.util.UUID;

import net.valdator.hud.client.cosmetics.runtime.model.ParticleSystem;

/** Entity queries: the wearer's age and movement, where it stands and who it is. */
public interface MolangQueryEntity extends MolangQuery {
    /** Seconds the entity has lived (the animation clock). */
    float getLifeTime();

    float getModifiedDistanceMoved();

    float getModifiedMoveSpeed();

    ParticleSystem.Locator getLocator();

    UUID getUuid();
}
