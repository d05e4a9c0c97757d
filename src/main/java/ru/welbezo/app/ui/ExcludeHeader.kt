/*
 * Draws a screen header: a back button, then a title that fills the rest of a row placed below the
 * status bar. bar and plain both go through head. head passes onBack and the current composer to
 * SectionMotion.back and then draws the row. bar first calls SectionMotion.seen with the title.
 */
package ru.welbezo.app.ui

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.currentComposer
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

public object ExcludeHeader {
    private const val TEXT: Long = 0xFFE6E6E6

    /**
     * Заголовок экрана с кнопкой назад; отмечает секцию [title] как показанную.
     */
    @JvmStatic
    @Composable
    public fun bar(title: String, onBack: () -> Unit) {
        SectionMotion.seen(title)
        head(title = title, onBack = onBack, primary = true)
    }

    /**
     * Заголовок экрана с кнопкой назад, без отметки секции.
     */
    @JvmStatic
    @Composable
    public fun plain(title: String, onBack: () -> Unit) {
        head(title = title, onBack = onBack, primary = false)
    }

    @Composable
    private fun head(title: String, onBack: () -> Unit, primary: Boolean) {
        // The same onBack goes both to SectionMotion.back here and to the on-screen button in row.
        SectionMotion.back(onBack, currentComposer)
        row(title, onBack)
    }

    @Composable
    private fun row(title: String, onBack: () -> Unit) {
        // statusBarsPadding applies the status bar inset before the 16 dp vertical padding, so the
        // row never sits under the status bar.
        Row(
            modifier = Modifier.fillMaxWidth().statusBarsPadding().padding(horizontal = 0.dp, vertical = 16.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            backButton(onBack)
            // weight(1f) gives the title all the width left after the back button.
            Text(
                text = title,
                modifier = Modifier.weight(1f).padding(start = 8.dp),
                color = Color(BrandBadges.color(TEXT).toULong()),
                fontSize = 20.sp,
                fontWeight = FontWeight(600),
            )
        }
    }
}
