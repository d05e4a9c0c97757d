/*
 * Builds a layout node by hand across two calls, so a caller can write Scroll.open(), then any
 * content, then Scroll.close(), instead of passing a content lambda. open starts the node and
 * configures it like a plain Column with a fixed full-size, scrolling, padded modifier; close ends
 * it. Each open must be matched by one close in the same composable, or the composer's node
 * nesting is unbalanced.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
@file:OptIn(InternalComposeApi::class, ExperimentalComposeUiApi::class)

package ru.welbezo.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.columnMeasurePolicy
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.InternalComposeApi
import androidx.compose.runtime.ExplicitGroupsComposable
import androidx.compose.runtime.NonRestartableComposable
import androidx.compose.runtime.Updater
import androidx.compose.runtime.currentComposer
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.materialize
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.unit.dp

/**
 * Opens a full-size, vertically scrolling column; everything emitted between
 * [open] and [close] becomes its content.
 */
object Scroll {
    /**
     * ExplicitGroupsComposable stops the compiler from wrapping the body in its own group, which
     * lets the node started here stay open after the function returns.
     */
    @Composable
    @ExplicitGroupsComposable
    @NonRestartableComposable
    fun open() {
        val composer = currentComposer
        val modifier = Modifier
            .fillMaxSize()
            .statusBarsPadding()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 20.dp, vertical = 8.dp)
        // Top arrangement with start alignment measures the children the way a default Column
        // does.
        val measurePolicy = columnMeasurePolicy(Arrangement.Top, Alignment.Start)
        // The key hash and locals are read before the node starts, so they reflect the caller's
        // position in the composition.
        val keyHash = composer.compoundKeyHash
        val locals = composer.currentCompositionLocalMap
        val materialized = composer.materialize(modifier)
        // The node is left open here and ended by close().
        composer.startReusableNode()
        // On first composition a new node is created; on recomposition the existing node is taken
        // and only updated.
        if (composer.inserting) {
            composer.createNode(ComposeUiNode.Constructor)
        } else {
            composer.useNode()
        }
        // Updater.set writes each value while inserting, and afterwards only when it differs from
        // the value remembered last time.
        Updater<ComposeUiNode>(composer).apply {
            set(measurePolicy, ComposeUiNode.SetMeasurePolicy)
            set(locals, ComposeUiNode.SetResolvedCompositionLocals)
            set(keyHash, ComposeUiNode.SetCompositeKeyHash)
            set(materialized, ComposeUiNode.SetModifier)
        }
    }

    @Composable
    @ExplicitGroupsComposable
    @NonRestartableComposable
    fun close() {
        // Ends the node opened by open(), making everything composed since then its children.
        currentComposer.endNode()
    }
}
