/*
 * Tests the cosmetics runtime in three stages: Molang expressions evaluated against a wearer, a
 * BedrockModel built from decoded geometry and animation JSON, and an emote that a
 * WearablesManager plays and a PlayerPoseManager blends into a walking pose. The nested Wearer is
 * the state the stages share. Its mutable time field is what q.life_time reads, and it is also the
 * clock the emote advances on, so each test moves time forward by assigning it. The model helper
 * wraps a slot name into a minimal Cosmetic and decodes both files with one Json instance.
 */
package net.valdator.hud.client.cosmetics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import dev.folomeev.kotgl.matrix.vectors.Vec3;
import dev.folomeev.kotgl.matrix.vectors.Vectors;
import kotlin.Unit;
import kotlinx.serialization.json.Json;
import net.valdator.hud.client.cosmetics.runtime.cosmetics.ArmorSlots;
import net.valdator.hud.client.cosmetics.runtime.cosmetics.CosmeticsState;
import net.valdator.hud.client.cosmetics.runtime.cosmetics.EquippedCosmetic;
import net.valdator.hud.client.cosmetics.runtime.cosmetics.WearablesManager;
import net.valdator.hud.client.cosmetics.runtime.cosmetics.events.AnimationTarget;
import net.valdator.hud.client.cosmetics.runtime.minecraft.CubeMinecraftRenderBackend;
import net.valdator.hud.client.cosmetics.runtime.mod.Model;
import net.valdator.hud.client.cosmetics.runtime.mod.cosmetics.CosmeticSlot;
import net.valdator.hud.client.cosmetics.runtime.mod.cosmetics.CosmeticTier;
import net.valdator.hud.client.cosmetics.runtime.model.BedrockModel;
import net.valdator.hud.client.cosmetics.runtime.model.Bone;
import net.valdator.hud.client.cosmetics.runtime.model.EnumPart;
import net.valdator.hud.client.cosmetics.runtime.model.ParticleSystem;
import net.valdator.hud.client.cosmetics.runtime.model.backend.PlayerPose;
import net.valdator.hud.client.cosmetics.runtime.model.file.AnimationFile;
import net.valdator.hud.client.cosmetics.runtime.model.file.ModelFile;
import net.valdator.hud.client.cosmetics.runtime.model.molang.Molang;
import net.valdator.hud.client.cosmetics.runtime.model.molang.MolangContext;
import net.valdator.hud.client.cosmetics.runtime.model.molang.MolangQueryEntity;
import net.valdator.hud.client.cosmetics.runtime.model.util.PlayerPoseManager;
import net.valdator.hud.client.cosmetics.runtime.model.util.Quaternion;
import net.valdator.hud.client.cosmetics.runtime.network.cosmetics.Cosmetic;
import net.valdator.hud.client.cosmetics.runtime.network.cosmetics.CosmeticBase;
import net.valdator.hud.client.cosmetics.runtime.network.cosmetics.CosmeticStoreInfo;

import org.junit.jupiter.api.Test;

/** Molang, loading a model from its files, and how an emote's animation poses the player. */
class CosmeticsRuntimeTest {
    /**
     * Json.Default rejects keys that a serializer does not declare, so every key in the JSON
     * fixtures below has to be one the model and animation serializers accept.
     */
    private static final Json JSON = Json.Default;

    @Test
    void molangEvaluatesWithPrecedenceQueriesAndVariables() {
        // time = 2 makes q.life_time read 2, which the conditional further down compares with 1.
        Wearer wearer = new Wearer();
        wearer.time = 2;
        MolangContext context = new MolangContext(wearer);
        // Multiplication binds first, so this is 1 + 6 = 7, not (1 + 2) * 3 = 9.
        assertEquals(7f, Molang.Companion.parse("1 + 2 * 3").eval(context));
        // The unary minus applies to the whole bracket: -(2 - 5) = 3, and 3 / 3 = 1.
        assertEquals(1f, Molang.Companion.parse("-(2 - 5) / 3").eval(context));
        // Math.Sin works in degrees: sin(90°) = 1, so the result is 2. The tolerance absorbs float
        // rounding in the degree conversion.
        assertEquals(2f, Molang.Companion.parse("Math.Sin(90) * 2").eval(context), 1e-5f);
        // q is the short form of query. life_time is 2 > 1 and !(1 == 2) is true, so the ternary
        // takes 10.
        assertEquals(10f, Molang.Companion.parse("q.life_time > 1 && !(1 == 2) ? 10 : 20").eval(context));
        // Statements split on ';' run in order and the last one is the result: v.x is set to 3,
        // then 3 * 3 = 9.
        assertEquals(9f, Molang.Companion.parse("v.x = 3; v.x * v.x").eval(context));
        // Division by zero yields 0 here, not infinity or NaN.
        assertEquals(0f, Molang.Companion.parse("1 / 0").eval(context));
        assertEquals(0f, Molang.Companion.parse("query.anim_time").eval(context), "no animation query: 0");
        // An unknown function and an unbalanced bracket both fail at parse time with
        // IllegalArgumentException, before any evaluation.
        assertThrows(IllegalArgumentException.class, () -> Molang.Companion.parse("math.nope(1)"));
        assertThrows(IllegalArgumentException.class, () -> Molang.Companion.parse("(1 + 2"));
    }

    @Test
    void modelLoadsBonesFacesAndAnimationsFromItsFiles() {
        // The geometry has a body bone, a left_wing child with one cube and a locator, and a bone
        // whose parent name matches nothing. The animation gives left_wing two rotation keyframes
        // and no animation_length.
        BedrockModel model = model("WINGS", """
                {"minecraft:geometry": [{"description": {"texture_width": 64, "texture_height": 32}, "bones": [
                  {"name": "body", "pivot": [0, 24, 0]},
                  {"name": "left_wing", "parent": "body", "pivot": [1, 20, 2],
                   "cubes": [{"origin": [1, 10, 2], "size": [12, 14, 1], "uv": [0, 0]}], "locators": {"tip": [12, 23, 2]}},
                  {"name": "loose", "parent": "missing"}]}]}""", """
                {"animations": {"a": {"bones": {"left_wing": {"rotation": {"0.0": [0, 0, 0], "0.4": [0, -40, 10]}}}}}}""");
        // The bone map counts an implicit root as well as the named bones: 3 named + 1 = 4.
        assertEquals(4, model.getBones().size(), "the root and three bones");
        Bone body = model.getBones().get("body");
        Bone wing = model.getBones().get("left_wing");
        // The bone named body is tied to EnumPart.BODY by its name.
        assertSame(EnumPart.BODY, body.getPart());
        assertSame(body, wing.getParent());
        // A parent name that matches no bone does not fail the load; the bone hangs from the root
        // instead.
        assertSame(model.getBones().getRoot(), model.getBones().get("loose").getParent());
        // One cube gives six faces, one per side.
        assertEquals(6, wing.getFaces().size());
        // The front face's box-UV area starts at (u + depth, v + depth) = (1, 1) of the 64x32 texture.
        float[] front = wing.getFaces().get(0).getUvs();
        // The corner order of the uvs array is not pinned down, so the smallest u and v over the
        // four corners are compared. With a 1-deep cube, u = (0 + 1) / 64 and v = (0 + 1) / 32.
        assertEquals(1 / 64f, Math.min(Math.min(front[0], front[2]), Math.min(front[4], front[6])), 1e-6f);
        assertEquals(1 / 32f, Math.min(Math.min(front[1], front[3]), Math.min(front[5], front[7])), 1e-6f);
        assertTrue(wing.getLocators().containsKey("tip"));
        AnimationFile.Animation animation = model.getAnimations().getAnimations().get("a");
        assertEquals(0.4f, animation.getLength(), 1e-6f, "the length of a file without one is its last keyframe");
        var channel = animation.getBones().get("left_wing").getRotation();
        // Linear interpolation between 0 at 0.0 s and -40 at 0.4 s gives -20 on y at 0.2 s.
        assertEquals(-20f, channel.eval(new MolangContext(new Wearer()), 0.2f).y, 1e-4f);
        assertEquals(10f, channel.eval(new MolangContext(new Wearer()), 1f).z, 1e-4f, "held after the last keyframe");
    }

    @Test
    void emotePosesThePartsItAnimatesEasingInAndOut() {
        // The emote has one bone, right_arm, held at 160 degrees on x for 1 s. The EMOTE trigger
        // names this animation, which is what lets equipping it start a transient emote.
        BedrockModel wave = model("EMOTE", """
                {"minecraft:geometry": [{"bones": [{"name": "right_arm", "pivot": [-5, 22, 0]}]}]}""", """
                {"animations": {"animation.wave": {"animation_length": 1,
                  "bones": {"right_arm": {"rotation": [160, 0, 0]}}}},
                 "triggers": [{"type": "EMOTE", "name": "animation.wave"}]}""");
        Wearer wearer = new Wearer();
        // The manager and the pose manager below share one Wearer, so both read the same clock.
        // The callback, given a cosmetic and a name, does nothing and returns Unit.
        WearablesManager manager = new WearablesManager(CubeMinecraftRenderBackend.INSTANCE, wearer,
                Set.of(AnimationTarget.ALL), (cosmetic, name) -> Unit.INSTANCE);
        // updateState equips the emote: the state maps the EMOTE slot to the wave cosmetic and
        // maps that cosmetic to its loaded model, with ArmorSlots(0).
        manager.updateState(new CosmeticsState(Model.STEVE,
                Map.of(CosmeticSlot.Companion.getEMOTE(), new EquippedCosmetic(wave.getCosmetic(), List.of())),
                Map.of(wave.getCosmetic(), wave), new ArmorSlots(0)));
        PlayerPoseManager poses = new PlayerPoseManager(wearer);
        // The game's own pose has the arms swung opposite ways: right at 0.5 rad on x, left at
        // -0.5. These are the values the emote blends from and back to.
        PlayerPose walking = PlayerPose.Companion.neutral().with(EnumPart.RIGHT_ARM, new PlayerPose.Part(-5, 2, 0, 0.5f, 0, 0))
                .with(EnumPart.LEFT_ARM, new PlayerPose.Part(5, 2, 0, -0.5f, 0, 0));
        // The animation's 160 degrees become about -2.793 rad: the angle is converted to radians
        // and its sign flipped to match the player pose.
        float raised = (float) -Math.toRadians(160);

        assertTrue(manager.getModels().get(wave.getCosmetic()).getEssentialAnimationSystem().hasActiveTransientEmote());
        // Each check calls update before computePose, so the blend is read at the wearer's current
        // time.
        poses.update(manager);
        // At time 0 the blend has not started, so the arm keeps the walking 0.5.
        assertEquals(0.5f, poses.computePose(manager, walking).getRightArm().getRotateAngleX(), 1e-5f, "no time passed yet");
        wearer.time = 0.1f;
        poses.update(manager);
        // At 0.1 s the blend is half in: (0.5 + -2.793) / 2 ≈ -1.146.
        assertEquals((0.5f + raised) / 2, poses.computePose(manager, walking).getRightArm().getRotateAngleX(), 1e-4f, "half way in");
        wearer.time = 0.3f;
        poses.update(manager);
        PlayerPose posed = poses.computePose(manager, walking);
        // By 0.3 s the ease-in is over and the arm sits fully at the emote's angle.
        assertEquals(raised, posed.getRightArm().getRotateAngleX(), 1e-4f);
        assertEquals(-0.5f, posed.getLeftArm().getRotateAngleX(), "a part the emote does not move keeps the game's pose");

        // 1.2 s is past the 1 s animation_length. manager.update is the call that ends the emote,
        // and the pose manager only sees that on its next update.
        wearer.time = 1.2f;
        manager.update();
        assertFalse(manager.getModels().get(wave.getCosmetic()).getEssentialAnimationSystem().hasActiveTransientEmote());
        poses.update(manager);
        // The ease-out that began at 1.2 s is complete by 1.3 s, leaving the walking 0.5.
        wearer.time = 1.3f;
        poses.update(manager);
        assertEquals(0.5f, poses.computePose(manager, walking).getRightArm().getRotateAngleX(), 1e-5f, "eased back out");
    }

    private static BedrockModel model(String slot, String geometry, String animations) {
        // The cosmetic id is the slot name in lower case, and its slot comes from CosmeticSlot.of.
        // So model("EMOTE", ...) lands in the EMOTE slot that the state above uses.
        Cosmetic cosmetic = new Cosmetic(new CosmeticBase(slot.toLowerCase(), CosmeticSlot.Companion.of(slot), CosmeticTier.EPIC,
                Map.of(), Map.of(), List.of()), new CosmeticStoreInfo(null, Set.of(), null, null, null, Map.of(), 0), List.of());
        // Only the geometry and animation files are supplied; every other BedrockModel argument is
        // null or an empty map.
        return new BedrockModel(cosmetic, null, JSON.decodeFromString(ModelFile.Companion.serializer(), geometry),
                JSON.decodeFromString(AnimationFile.Companion.serializer(), animations), Map.of(), null, null, null, Map.of());
    }

    /** A wearer standing still at the origin whose clock the test sets. */
    private static final class Wearer implements MolangQueryEntity, ParticleSystem.Locator {
        /**
         * Seconds returned by getLifeTime; tests move it forward by plain assignment.
         */
        float time;

        @Override public float getLifeTime() { return time; }
        @Override public float getModifiedDistanceMoved() { return 0; }
        @Override public float getModifiedMoveSpeed() { return 0; }
        /**
         * The wearer acts as its own particle locator: no parent, at the origin, with identity
         * rotation and zero velocity.
         */
        @Override public ParticleSystem.Locator getLocator() { return this; }
        /**
         * A new UUID is built on each call, but always from the same two longs, so the identity
         * never changes.
         */
        @Override public UUID getUuid() { return new UUID(0, 1); }
        @Override public ParticleSystem.Locator getParent() { return null; }
        @Override public boolean isValid() { return true; }
        @Override public Vec3 getPosition() { return Vectors.vec3(0, 0, 0); }
        @Override public Quaternion getRotation() { return Quaternion.Companion.getIdentity(); }
        @Override public Vec3 getVelocity() { return Vectors.vec3(0, 0, 0); }
        @Override public boolean isVisible() { return true; }
    }
}
