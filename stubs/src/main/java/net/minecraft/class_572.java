// Stand-in for the game's BipedModel (intermediary class_572): head, body, arms and legs.
package net.minecraft;

public class class_572<T extends class_1309> extends class_583<T> {
    public final class_630 field_3398 = new class_630(0, 0, 0);
    public final class_630 field_3394 = new class_630(0, 0, 0);
    public final class_630 field_3391 = new class_630(0, 0, 0);
    public final class_630 field_3401 = new class_630(-5, 2, 0);
    public final class_630 field_27433 = new class_630(5, 2, 0);
    public final class_630 field_3392 = new class_630(-1.9F, 12, 0);
    public final class_630 field_3397 = new class_630(1.9F, 12, 0);
}
