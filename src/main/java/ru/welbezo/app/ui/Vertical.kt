/*
 * Emits a bare Compose UI layout node by hand through the composer's internal node calls, so a
 * caller can open a column or row, compose children into it, and end it later with close. Both
 * open and row follow the same sequence: capture the key hash, composition locals and materialized
 * modifier, start a reusable node, create or reuse it, then push the measure policy, locals, key
 * hash and modifier into it. Each open or row needs exactly one matching close on the same
 * composer, or the composer's node nesting stays unbalanced.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
@file:OptIn(InternalComposeApi::class, ExperimentalComposeUiApi::class)

package ru.welbezo.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.columnMeasurePolicy
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.rowMeasurePolicy
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.InternalComposeApi
import androidx.compose.runtime.NonRestartableComposable
import androidx.compose.runtime.Updater
import androidx.compose.runtime.currentComposer
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.materialize
import androidx.compose.ui.node.ComposeUiNode

/**
 * Starts a full-size Column or Row layout node without emitting content; whatever is
 * composed afterwards becomes its children until [close] ends the node.
 */
object Vertical {

    /**
     * Column variant: children stack from the top and are aligned to the start edge, filling all
     * available space.
     */
    @JvmStatic
    @Composable
    @NonRestartableComposable
    fun open() {
        val composer = currentComposer
        val modifier = Modifier.fillMaxSize()
        val measurePolicy = columnMeasurePolicy(Arrangement.Top, Alignment.Start)
        // These three values are read before startReusableNode. materialize resolves any composed
        // modifier factories against the current composition locals.
        val compositeKeyHash = composer.compoundKeyHash
        val localMap = composer.currentCompositionLocalMap
        val materialized = composer.materialize(modifier)
        composer.startReusableNode()
        // inserting is true the first time this position is composed, so a new ComposeUiNode is
        // built. On recomposition the node already in the slot table is reused instead.
        if (composer.inserting) {
            composer.createNode(ComposeUiNode.Constructor)
        } else {
            composer.useNode()
        }
        // Updater.set writes a value when the node is new or the value differs from the last one
        // set, so unchanged properties are not reapplied.
        Updater<ComposeUiNode>(composer).apply {
            set(measurePolicy, ComposeUiNode.SetMeasurePolicy)
            set(localMap, ComposeUiNode.SetResolvedCompositionLocals)
            set(compositeKeyHash, ComposeUiNode.SetCompositeKeyHash)
            set(materialized, ComposeUiNode.SetModifier)
        }
    }

    /**
     * Same node sequence as open, but children are laid out horizontally from the start and
     * centred vertically.
     */
    @Composable
    @NonRestartableComposable
    fun row() {
        val composer = currentComposer
        val modifier = Modifier.fillMaxSize()
        val measurePolicy = rowMeasurePolicy(Arrangement.Start, Alignment.CenterVertically)
        val compositeKeyHash = composer.compoundKeyHash
        val localMap = composer.currentCompositionLocalMap
        val materialized = composer.materialize(modifier)
        composer.startReusableNode()
        if (composer.inserting) {
            composer.createNode(ComposeUiNode.Constructor)
        } else {
            composer.useNode()
        }
        Updater<ComposeUiNode>(composer).apply {
            set(measurePolicy, ComposeUiNode.SetMeasurePolicy)
            set(localMap, ComposeUiNode.SetResolvedCompositionLocals)
            set(compositeKeyHash, ComposeUiNode.SetCompositeKeyHash)
            set(materialized, ComposeUiNode.SetModifier)
        }
    }

    /** Ends the node started by [open] or [row]. */
    @JvmStatic
    fun close(composer: Composer) {
        // Pops the node begun by open or row. Children composed before this call belong to that
        // node.
        composer.endNode()
    }
}
