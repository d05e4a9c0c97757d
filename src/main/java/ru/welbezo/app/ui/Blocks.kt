/*
 * Emits Compose UI layout nodes by hand through the composer. The suppressions give access to
 * internal Compose members, such as the row and box measure policies. row and box follow the same
 * order: take the key hash and composition locals, materialize the modifier, then let begin()
 * create or reuse a node, set its measure policy and let finish() apply locals, key hash and
 * modifier. The node stays open after the opener returns. Every opener must be paired with exactly
 * one close() after its children, or the composer's node groups go out of balance.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
@file:OptIn(InternalComposeApi::class, ExperimentalComposeUiApi::class)

package ru.welbezo.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.maybeCachedBoxMeasurePolicy
import androidx.compose.foundation.layout.rowMeasurePolicy
import androidx.compose.runtime.Composable
import androidx.compose.runtime.InternalComposeApi
import androidx.compose.runtime.Composer
import androidx.compose.runtime.CompositionLocalMap
import androidx.compose.runtime.ExplicitGroupsComposable
import androidx.compose.runtime.NonRestartableComposable
import androidx.compose.runtime.Updater
import androidx.compose.runtime.currentComposer
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.materialize
import androidx.compose.ui.node.ComposeUiNode

// Each opener starts a layout node; the caller emits the children and ends the node with close().
object Blocks {
    @JvmStatic
    @Composable
    @NonRestartableComposable
    @ExplicitGroupsComposable
    fun row(modifier: Modifier, horizontalArrangement: Arrangement.Horizontal) {
        val composer = currentComposer
        // Children are laid out by the given horizontal arrangement and centered vertically.
        val measurePolicy = rowMeasurePolicy(horizontalArrangement, Alignment.CenterVertically)
        val compositeKeyHash = composer.compoundKeyHash
        val localMap = composer.currentCompositionLocalMap
        val materialized = composer.materialize(modifier)
        begin(composer)
        Updater<ComposeUiNode>(composer).set(measurePolicy, ComposeUiNode.SetMeasurePolicy)
        finish(composer, compositeKeyHash, localMap, materialized)
    }

    @JvmStatic
    @Composable
    @NonRestartableComposable
    @ExplicitGroupsComposable
    fun column(modifier: Modifier) {
        Columns.open(currentComposer, modifier)
    }

    @JvmStatic
    @Composable
    @NonRestartableComposable
    @ExplicitGroupsComposable
    fun box(modifier: Modifier) {
        val composer = currentComposer
        // Children are centered, and false means min constraints are not passed on to them.
        val measurePolicy = maybeCachedBoxMeasurePolicy(Alignment.Center, false)
        val compositeKeyHash = composer.compoundKeyHash
        val localMap = composer.currentCompositionLocalMap
        val materialized = composer.materialize(modifier)
        begin(composer)
        Updater<ComposeUiNode>(composer).set(measurePolicy, ComposeUiNode.SetMeasurePolicy)
        finish(composer, compositeKeyHash, localMap, materialized)
    }

    // Takes the composer the way its Java callers pass it.
    @JvmStatic
    fun close(composer: Composer) {
        // Ends the node group left open by row, column or box.
        composer.endNode()
    }

    private fun begin(composer: Composer) {
        // While inserting, a new ComposeUiNode is created in the slot; on recomposition the
        // existing node at this position is reused.
        composer.startReusableNode()
        if (composer.inserting) {
            composer.createNode(ComposeUiNode.Constructor)
        } else {
            composer.useNode()
        }
    }

    private fun finish(composer: Composer, compositeKeyHash: Int, localMap: CompositionLocalMap, modifier: Modifier) {
        Updater<ComposeUiNode>(composer).set(localMap, ComposeUiNode.SetResolvedCompositionLocals)
        // The key hash is remembered in a slot, so SetCompositeKeyHash is applied only on first
        // insert or when the hash changes.
        if (composer.inserting || composer.rememberedValue() != compositeKeyHash) {
            composer.updateRememberedValue(compositeKeyHash)
            composer.apply(compositeKeyHash, ComposeUiNode.SetCompositeKeyHash)
        }
        Updater<ComposeUiNode>(composer).set(modifier, ComposeUiNode.SetModifier)
    }
}
