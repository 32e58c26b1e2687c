/*
 * Draws the body of the guild confirmation modal as one shared lambda over a ColumnScope. The
 * field creates the lambda once and the getter returns it. The body reads the pending message from
 * GuildClientState, draws it in 10 sp text, and adds 12 dp of space. It then lays out a full-width
 * row pushed to the end that holds a cancel button and a confirm button. Each click handler is
 * remembered across recompositions and calls cancelConfirmation or approveConfirmation on
 * GuildClientState, so the modal keeps no state of its own.
 */
package net.valdator.hud.client.guild;

import androidx.compose.foundation.layout.Arrangement;
import androidx.compose.foundation.layout.ColumnScope;
import androidx.compose.foundation.layout.RowKt;
import androidx.compose.foundation.layout.SizeKt;
import androidx.compose.foundation.layout.SpacerKt;
import androidx.compose.material.TextKt;
import androidx.compose.runtime.Applier;
import androidx.compose.runtime.Composable;
import androidx.compose.runtime.ComposableTarget;
import androidx.compose.runtime.ComposablesKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.CompositionLocalMap;
import androidx.compose.runtime.Updater;
import androidx.compose.runtime.internal.ComposableLambdaKt;
import androidx.compose.runtime.internal.FunctionKeyMeta;
import androidx.compose.ui.Alignment;
import androidx.compose.ui.ComposedModifierKt;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.layout.MeasurePolicy;
import androidx.compose.ui.node.ComposeUiNode;
import androidx.compose.ui.unit.Dp;
import androidx.compose.ui.unit.TextUnitKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function3;

import net.valdator.hud.client.ui.CubeStyle;
import net.valdator.hud.client.ui.CubeUiKt;

import org.jetbrains.annotations.NotNull;

public final class ComposableSingletons$GuildLiveScreenKt {
    @NotNull
    public static final ComposableSingletons$GuildLiveScreenKt INSTANCE = new ComposableSingletons$GuildLiveScreenKt();
    @NotNull
    private static Function3<ColumnScope, Composer, Integer, Unit> lambda$2090855045 = (Function3) ComposableLambdaKt.composableLambdaInstance(2090855045,
            false,
            (Function3<ColumnScope, Composer, Integer, Unit>) (modalScope, composer, changed) -> confirmationModalContent(
            modalScope, composer, changed));

    @NotNull
    public final Function3<ColumnScope, Composer, Integer, Unit> getLambda$2090855045$cubenethud_client_full() {
        return lambda$2090855045;
    }

    // Confirmation modal: the pending message followed by a right-aligned row of cancel and confirm buttons.
    @Composable
    @ComposableTarget(applier = "androidx.compose.ui.UiComposable")
    @FunctionKeyMeta(key = 2090855045, startOffset = 67604, endOffset = 67970)
    private static final Unit confirmationModalContent(ColumnScope modalScope, Composer composer, int changed) {
        ComposerKt.sourceInformation(composer, "C797@67605L80,797@67686L30,797@67717L252:GuildLiveScreen.kt#35kgg2");
        // The body runs unless changed & 0x11 equals 16. Otherwise skipToGroupEnd keeps the
        // previously emitted message and buttons.
        if (composer.shouldExecute((changed & 0x11) != 16, changed & 1)) {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(2090855045, changed, -1,
                        "net.valdator.hud.client.guild.ComposableSingletons$GuildLiveScreenKt.lambda$2090855045.<anonymous> (GuildLiveScreen.kt:797)");
            }
            // The message is read on every run of the body, so the text always reflects
            // GuildClientState at the time of drawing.
            String message = GuildClientState.confirmationMessage();
            TextKt.Text__4IGK_g(message, null, CubeStyle.INSTANCE.getText_0d7_KjU(), TextUnitKt.getSp(10), null, null, null,
                    0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 3456, 0, 131058);
            // A 12 dp vertical gap separates the message from the button row.
            SpacerKt.Spacer(SizeKt.height_3ABfNKs(Modifier.Companion, Dp.constructor_impl(12)), composer, 6);

            // Inlined Row(fillMaxWidth, Arrangement.End) layout
            Modifier rowModifier = SizeKt.fillMaxWidth$default(Modifier.Companion, 0.0F, 1, null);
            Arrangement.Horizontal horizontalArrangement = Arrangement.INSTANCE.getEnd();
            int rowChanged = 54;
            ComposerKt.sourceInformationMarkerStart(composer, 844473419,
                    "CC(Row)N(modifier,horizontalArrangement,verticalAlignment,content)99@5125L58,100@5188L131:Row.kt#2w3rfo");
            Alignment.Vertical verticalAlignment = Alignment.Companion.getTop();
            // The flags come from rowChanged 54: 54 >> 3 is 6, 0xe & 6 is 6, 0x70 & 6 is 0, so 6
            // is passed.
            MeasurePolicy measurePolicy = RowKt.rowMeasurePolicy(horizontalArrangement, verticalAlignment,
                    composer, 0xe & rowChanged >> 3 | 0x70 & rowChanged >> 3);
            ComposerKt.sourceInformationMarkerStart(composer, -1159599143,
                    "CC(Layout)N(content,modifier,measurePolicy)81@3355L27,84@3521L415:Layout.kt#80mrfh");
            // The key hash, composition locals and materialized modifier are gathered before the
            // node exists, because the updater below writes all of them onto it.
            int compositeKeyHash = Long.hashCode(ComposablesKt.getCurrentCompositeKeyHashCode(composer, 0));
            CompositionLocalMap localMap = composer.getCurrentCompositionLocalMap();
            Modifier materialized = ComposedModifierKt.materializeModifier(composer, rowModifier);
            Function0 factory = ComposeUiNode.Companion.getConstructor();
            ComposerKt.sourceInformationMarkerStart(composer, -553112988,
                    "CC(ReusableComposeNode)N(factory,update,content)410@16216L9:Composables.kt#9igjgp");
            if (!(composer.getApplier() instanceof Applier)) {
                ComposablesKt.invalidApplier();
            }
            // On first composition a new layout node is built from the factory. On later runs the
            // existing node is reused.
            composer.startReusableNode();
            if (composer.getInserting()) {
                composer.createNode(factory);
            } else {
                composer.useNode();
            }
            // Measure policy, locals, key hash and modifier are each applied to the row node
            // through the updater, with the modifier set last.
            Composer updater = Updater.constructor_impl(composer);
            Updater.set_impl(updater, measurePolicy, ComposeUiNode.Companion.getSetMeasurePolicy());
            Updater.set_impl(updater, localMap, ComposeUiNode.Companion.getSetResolvedCompositionLocals());
            Updater.set_impl(updater, compositeKeyHash, ComposeUiNode.Companion.getSetCompositeKeyHash());
            Updater.reconcile_impl(updater, ComposeUiNode.Companion.getApplyOnDeactivatedNodeAssertion());
            Updater.set_impl(updater, materialized, ComposeUiNode.Companion.getSetModifier());
            ComposerKt.sourceInformationMarkerStart(composer, 1456264949, "C101@5233L9:Row.kt#2w3rfo");
            ComposerKt.sourceInformationMarkerStart(composer, -1529758558,
                    "C797@67812L39,797@67784L67,797@67852L28,797@67928L40,797@67881L87:GuildLiveScreen.kt#35kgg2");

            ComposerKt.sourceInformationMarkerStart(composer, -742082960, "CC(remember):GuildLiveScreen.kt#9igjgp");
            // rememberedValue returns Empty only the first time, so the cancel handler is created
            // once and stored. Later recompositions pass CubeButton the same object.
            Object cancelAction = composer.rememberedValue();
            if (cancelAction == Composer.Companion.getEmpty()) {
                cancelAction = (Function0<Unit>) () -> {
                    GuildClientState.cancelConfirmation();
                    return Unit.INSTANCE;
                };
                composer.updateRememberedValue(cancelAction);
            }
            ComposerKt.sourceInformationMarkerEnd(composer);
            // Cancel button with the close icon. Its click ends the pending confirmation through
            // GuildClientState.
            CubeUiKt.CubeButton("Отмена", "close", false, false, false, false, false, null, (Function0) cancelAction,
                    composer, 100663350, 252);
            // A 7 dp horizontal gap separates the two buttons.
            SpacerKt.Spacer(SizeKt.width_3ABfNKs(Modifier.Companion, Dp.constructor_impl(7)), composer, 6);

            ComposerKt.sourceInformationMarkerStart(composer, -742079247, "CC(remember):GuildLiveScreen.kt#9igjgp");
            // Same remember pattern as the cancel handler: the approve handler is built once and
            // then reused.
            Object approveAction = composer.rememberedValue();
            if (approveAction == Composer.Companion.getEmpty()) {
                approveAction = (Function0<Unit>) () -> {
                    GuildClientState.approveConfirmation();
                    return Unit.INSTANCE;
                };
                composer.updateRememberedValue(approveAction);
            }
            ComposerKt.sourceInformationMarkerEnd(composer);
            // Confirm button with the check icon. It differs from the cancel call in its label,
            // icon, third argument set to true and flag values.
            CubeUiKt.CubeButton("Подтвердить", "check", true, false, false, false, false, null, (Function0) approveAction,
                    composer, 100663734, 248);

            // The two content markers opened before the buttons close first. After endNode, the
            // ReusableComposeNode, Layout and Row markers close in the reverse of their opening
            // order.
            ComposerKt.sourceInformationMarkerEnd(composer);
            ComposerKt.sourceInformationMarkerEnd(composer);
            composer.endNode();
            ComposerKt.sourceInformationMarkerEnd(composer);
            ComposerKt.sourceInformationMarkerEnd(composer);
            ComposerKt.sourceInformationMarkerEnd(composer);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        } else {
            // Skipping leaves the remembered handlers and the row node untouched.
            composer.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }
}
