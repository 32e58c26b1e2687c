/*
 * Draws one row of the staff events table inside a lazy list. invoke is called with a position in
 * items, reads that entry as a Gson JsonObject and lays out a fixed-height row: a player head, the
 * bold name, then five value cells. The dirty bits decide whether the row is redrawn or its group
 * is skipped. Every marker, node and replace group opened in the body is closed in reverse order
 * before the trace ends.
 */
package net.valdator.hud.client.plus

import androidx.compose.foundation.BackgroundKt
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingKt
import androidx.compose.foundation.layout.RowKt
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.RowScopeInstance
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.foundation.layout.SpacerKt
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShapeKt
import androidx.compose.material.TextKt
import androidx.compose.runtime.Applier
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ComposablesKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerKt
import androidx.compose.runtime.CompositionLocalMap
import androidx.compose.runtime.Updater
import androidx.compose.runtime.internal.FunctionKeyMeta
import androidx.compose.ui.Alignment
import androidx.compose.ui.ComposedModifierKt
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.ClipKt
import androidx.compose.ui.graphics.ColorKt
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnitKt

import com.google.gson.JsonObject

import net.valdator.hud.client.ui.CubeStyle
import net.valdator.hud.client.ui.PlayerHeadKt

class StaffStatsPageEventsItems4(private val items: List<Any>) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
   @Composable
   @FunctionKeyMeta(
      key = 802480018,
      startOffset = 8824,
      endOffset = 8862
   )
   public override fun invoke(
      scope: LazyItemScope,
      index: Int,
      composer: Composer,
      changed: Int
   ) {
      ComposerKt.sourceInformation(composer, "CN(it)178@8834L22:LazyDsl.kt#428nma");
      // Caller bits for scope (mask 6) and index (mask 48) are kept; if a field is zero, the
      // composer is asked whether that value changed.
      var dirty: Int = changed;
      if ((changed and 6) == 0) {
         dirty = dirty or (if (composer.changed(scope)) 4 else 2);
      }

      if ((changed and 48) == 0) {
         dirty = dirty or (if (composer.changed(index)) 32 else 16);
      }

      // The row is skipped only when the masked bits equal 146, meaning scope is unchanged (2),
      // index is unchanged (16) and bit 128 is set. An index that changed (32) always redraws.
      if (composer.shouldExecute((dirty and 147) != 146, dirty and 1)) {
         if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(802480018, dirty, -1, "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)");
         }

         // The index must be in range and every entry must be a JsonObject, or this line throws.
         val row: JsonObject = items[index] as JsonObject;
         composer.startReplaceGroup(-1900908181);
         ComposerKt.sourceInformation(composer, "CN(row)*411@27176L893:StaffStatsPage.kt#bcxfn3");
         // Full width, 42dp tall, clipped to 10dp rounded corners before the background fills, so
         // the fill takes the rounded shape.
         val background: Modifier = BackgroundKt.`background_bw27NRU$default`(
            ClipKt.clip(
               SizeKt.height_3ABfNKs(SizeKt.`fillMaxWidth$default`(Modifier, 0.0F, 1, null), Dp.constructor_impl(42.0F)),
               RoundedCornerShapeKt.RoundedCornerShape_0680j_4(Dp.constructor_impl(10.0F))
            ),
            ColorKt.Color(0x33000000), null, 2, null
         );
         // Adds 10dp on the left and right only, so the head and last cell sit inside the rounded
         // edge.
         val rowModifier: Modifier = PaddingKt.`padding_VpY3zN4$default`(background, Dp.constructor_impl(10.0F), 0.0F, 2, null);
         val verticalAlignment: Alignment.Vertical = Alignment.Companion.getCenterVertically();
         val rowChanged: Int = 384;

         // Inlined Row: head, name and the stat cells of one event row
         ComposerKt.sourceInformationMarkerStart(composer, 844473419, "CC(Row)N(modifier,horizontalArrangement,verticalAlignment,content)99@5125L58,100@5188L131:Row.kt#2w3rfo");
         val horizontalArrangement: Arrangement.Horizontal = Arrangement.INSTANCE.getStart();
         // The flags are shifted by 3 and masked. 384 shr 3 is 48; 48 and 14 is 0 and 48 and 112
         // is 48, so 48 is passed.
         val measurePolicy: MeasurePolicy = RowKt.rowMeasurePolicy(
            horizontalArrangement,
            verticalAlignment,
            composer,
            (14 and (rowChanged shr 3)) or (112 and (rowChanged shr 3))
         );
         ComposerKt.sourceInformationMarkerStart(composer, -1159599143, "CC(Layout)N(content,modifier,measurePolicy)81@3355L27,84@3521L415:Layout.kt#80mrfh");
         val compositeKeyHash: Int = ComposablesKt.getCurrentCompositeKeyHashCode(composer, 0).hashCode();
         val localMap: CompositionLocalMap = composer.getCurrentCompositionLocalMap();
         val materialized: Modifier = ComposedModifierKt.materializeModifier(composer, rowModifier);
         val factory = ComposeUiNode.Companion.getConstructor();
         ComposerKt.sourceInformationMarkerStart(composer, -553112988, "CC(ReusableComposeNode)N(factory,update,content)410@16216L9:Composables.kt#9igjgp");
         // The Row node is created while inserting and reused on later passes. Its properties are
         // then applied through the updater.
         if (composer.getApplier() !is Applier<*>) {
            ComposablesKt.invalidApplier();
         }

         composer.startReusableNode();
         if (composer.getInserting()) {
            composer.createNode(factory);
         } else {
            composer.useNode();
         }

         // The measure policy, composition locals and key hash are set before the modifier, and
         // the deactivated-node check runs between them.
         val updater: Composer = Updater.constructor_impl(composer);
         Updater.set_impl(updater, measurePolicy, ComposeUiNode.Companion.getSetMeasurePolicy());
         Updater.set_impl(updater, localMap, ComposeUiNode.Companion.getSetResolvedCompositionLocals());
         Updater.set_impl(updater, compositeKeyHash, ComposeUiNode.Companion.getSetCompositeKeyHash());
         Updater.reconcile_impl(updater, ComposeUiNode.Companion.getApplyOnDeactivatedNodeAssertion());
         Updater.set_impl(updater, materialized, ComposeUiNode.Companion.getSetModifier());
         ComposerKt.sourceInformationMarkerStart(composer, 1456264949, "C101@5233L9:Row.kt#2w3rfo");
         val rowScope: RowScope = RowScopeInstance.INSTANCE as RowScope;
         ComposerKt.sourceInformationMarkerStart(composer, -1925400276, "C412@27383L34,413@27442L28,414@27495L173,415@27693L50,416@27768L39,417@27832L52,418@27909L56,419@27990L57:StaffStatsPage.kt#bcxfn3");
         // The head and the label both use the name field, so a row without a name gets whatever
         // str returns for both.
         PlayerHeadKt.PlayerHead_DzVHIIc(str(row, "name"), Dp.constructor_impl(26.0F), null, null, composer, 48, 12);
         SpacerKt.Spacer(SizeKt.width_3ABfNKs(Modifier, Dp.constructor_impl(8.0F)), composer, 6);
         // A weight of 1 with fill false gives the name the width left over after the fixed cells.
         // Long names end in an ellipsis instead of pushing the cells.
         TextKt.Text__4IGK_g(
            str(row, "name"),
            RowScope.`weight$default`(rowScope, Modifier, 1.0F, false, 2, null),
            CubeStyle.INSTANCE.getText_0d7_KjU(),
            TextUnitKt.getSp(12),
            null,
            FontWeight.Companion.getBold(),
            null,
            0L,
            null,
            null,
            0L,
            TextOverflow.Companion.getEllipsis_gIe3tQ8(),
            false,
            2,
            0,
            null,
            null,
            composer,
            200064,
            3120,
            120784
         );
         // The columns have fixed widths of 64, 80, 60, 80 and 110dp, so the rows line up with
         // each other.
         Cell(int(row, "total").toString(), Dp.constructor_impl(64.0F), ColEvent, composer, 432, 0);
         // Color 0L goes with default mask 4, so this cell keeps Cell's own default color.
         Cell(int(row, "week").toString(), Dp.constructor_impl(80.0F), 0L, composer, 48, 4);
         Cell(int(row, "points").toString(), Dp.constructor_impl(60.0F), ColSystem, composer, 432, 0);
         Cell(int(row, "weekPoints").toString(), Dp.constructor_impl(80.0F), ColSystem, composer, 432, 0);
         // The last cell shows the long field last through dateTime in the muted style.
         Cell(dateTime(long(row, "last")), Dp.constructor_impl(110.0F), CubeStyle.INSTANCE.getMuted_0d7_KjU(), composer, 432, 0);
         // Two marker ends close the content and Row-scope markers before endNode. Three more
         // close the node, layout and Row markers.
         ComposerKt.sourceInformationMarkerEnd(composer);
         ComposerKt.sourceInformationMarkerEnd(composer);
         composer.endNode();
         ComposerKt.sourceInformationMarkerEnd(composer);
         ComposerKt.sourceInformationMarkerEnd(composer);
         ComposerKt.sourceInformationMarkerEnd(composer);
         composer.endReplaceGroup();
         if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
         }
      } else {
         // When the row is skipped, nothing in the group is read or redrawn.
         composer.skipToGroupEnd();
      }
   }
}
