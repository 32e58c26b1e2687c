/*
 * Maps the selected GuildTab to the composable that draws it, and keeps that as one shared lambda.
 * The field builds the lambda once when the class loads and the getter hands it out. Each call of
 * the lambda runs guildTabContent with the tab, the current Composer and the change flags.
 * guildTabContent uses those flags to decide whether to redraw or skip, then calls one of six
 * screen functions in GuildDemoScreenKt.
 */
package net.valdator.hud.client.guild;

import androidx.compose.runtime.Composable;
import androidx.compose.runtime.ComposableTarget;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.internal.ComposableLambdaKt;
import androidx.compose.runtime.internal.FunctionKeyMeta;

import kotlin.NoWhenBranchMatchedException;
import kotlin.Unit;
import kotlin.jvm.functions.Function3;

import org.jetbrains.annotations.NotNull;

public final class ComposableSingletons$GuildDemoScreenKt {
    @NotNull
    public static final ComposableSingletons$GuildDemoScreenKt INSTANCE = new ComposableSingletons$GuildDemoScreenKt();
    @NotNull
    private static Function3<GuildTab, Composer, Integer, Unit> lambda$1525306806 = (Function3) ComposableLambdaKt.composableLambdaInstance(1525306806,
            false,
            (Function3<GuildTab, Composer, Integer, Unit>) (active, composer, changed) -> guildTabContent(active, composer,
            changed));

    @NotNull
    public final Function3<GuildTab, Composer, Integer, Unit> getLambda$1525306806$cubenethud_client_full() {
        return lambda$1525306806;
    }

    // Shows the content of the currently selected guild tab.
    @Composable
    @ComposableTarget(applier = "androidx.compose.ui.UiComposable")
    @FunctionKeyMeta(key = 1525306806, startOffset = 1917, endOffset = 2163)
    private static final Unit guildTabContent(GuildTab active, Composer composer, int changed) {
        ComposerKt.sourceInformation(composer, "CN(active):GuildDemoScreen.kt#35kgg2");
        int dirty = changed;
        // When the caller has not said whether the tab changed (bits 1–2 of changed are zero), ask
        // the composer. It compares the tab by ordinal and marks 4 for different or 2 for same,
        // e.g. MEMBERS after OVERVIEW gives 4.
        if ((changed & 6) == 0) {
            dirty |= composer.changed(active.ordinal()) ? 4 : 2;
        }
        // The body is skipped only when dirty & 0x13 equals 18, so bit 16 must come from the
        // caller. For example, changed 0 with the same tab gives dirty 2, and 2 & 0x13 is 2, so
        // the body still runs.
        if (composer.shouldExecute((dirty & 0x13) != 18, dirty & 1)) {
            // Tracing work happens only while a trace is recording, and each traceEventStart here
            // is paired with the traceEventEnd after the switch.
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(1525306806, dirty, -1,
                        "net.valdator.hud.client.guild.ComposableSingletons$GuildDemoScreenKt.lambda$1525306806.<anonymous> (GuildDemoScreen.kt:34)");
            }
            // Each tab opens its own replace group with a distinct key, so switching tabs swaps
            // the emitted content instead of reusing the previous tab's group.
            switch (active) {
                case OVERVIEW:
                    composer.startReplaceGroup(1235994213);
                    ComposerKt.sourceInformation(composer, "34@1966L15");
                    GuildDemoScreenKt.GuildOverview(composer, 0);
                    composer.endReplaceGroup();
                    break;
                case MEMBERS:
                    composer.startReplaceGroup(1235995396);
                    ComposerKt.sourceInformation(composer, "34@2003L14");
                    GuildDemoScreenKt.GuildMembers(composer, 0);
                    composer.endReplaceGroup();
                    break;
                case TREASURY:
                    composer.startReplaceGroup(1235996576);
                    ComposerKt.sourceInformation(composer, "34@2040L10");
                    GuildDemoScreenKt.Treasury(composer, 0);
                    composer.endReplaceGroup();
                    break;
                case ACTIVITIES:
                    composer.startReplaceGroup(1235997698);
                    ComposerKt.sourceInformation(composer, "34@2075L12");
                    GuildDemoScreenKt.Activities(composer, 0);
                    composer.endReplaceGroup();
                    break;
                case DIPLOMACY:
                    composer.startReplaceGroup(1235998849);
                    ComposerKt.sourceInformation(composer, "34@2111L11");
                    GuildDemoScreenKt.Diplomacy(composer, 0);
                    composer.endReplaceGroup();
                    break;
                case MANAGEMENT:
                    composer.startReplaceGroup(1236000002);
                    ComposerKt.sourceInformation(composer, "34@2147L12");
                    GuildDemoScreenKt.Management(composer, 0);
                    composer.endReplaceGroup();
                    break;
                // All six GuildTab constants are handled above. This branch still opens and closes
                // an empty group to keep groups balanced before throwing
                // NoWhenBranchMatchedException.
                default:
                    composer.startReplaceGroup(1235993246);
                    composer.endReplaceGroup();
                    throw new NoWhenBranchMatchedException();
            }
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        } else {
            // Nothing changed, so the composer keeps what this group emitted last time.
            composer.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }
}
