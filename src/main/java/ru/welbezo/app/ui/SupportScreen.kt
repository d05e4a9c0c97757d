/*
 * Shows the support screen and provides helpers that load support threads and messages from
 * `app.api` into Compose `MutableState`, plus a styled multi-line note field. Loading runs as
 * suspend calls whose results replace the state only when the request succeeds. Rows are built
 * from JSON arrays, and entries that are not objects are skipped.
 */
package ru.welbezo.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import org.json.JSONArray

import ru.welbezo.app.DubnaApp
import ru.welbezo.app.ui.theme.AcornColors as Acorn
import ru.welbezo.app.ui.theme.AcornFontSet as AcornFonts
import androidx.compose.runtime.currentComposer

@Composable
fun SupportScreen(
  onBack: () -> Unit,
  onSessionExpired: () -> Unit = {},
) {
  SectionMotion.seen("SupportScreen")
  // The composable emits nothing itself; all content comes from `SupportChat.screen`, which gets
  // the back callback and the active composer.
  SupportChat.screen(onBack, currentComposer)
}

private suspend fun reloadThreads(
  app: DubnaApp,
  threads: MutableState<List<ThreadRow>>,
) {
  // A thrown request is caught, and the old list then stays in place. With `optString`, missing
  // keys become empty strings, so an array with one non-object entry out of three gives two rows.
  runCatching { app.api.supportThreads() }
    .onSuccess { arr ->
      val list = buildList {
        for (i in 0 until arr.length()) {
          val o = arr.optJSONObject(i) ?: continue
          add(
            ThreadRow(
              id = o.optString("id"),
              subject = o.optString("subject"),
              status = o.optString("status"),
            ),
          )
        }
      }
      threads.value = list
    }
}

internal suspend fun openThread(
  selected: MutableState<ThreadRow?>,
  app: DubnaApp,
  messages: MutableState<List<MessageRow>>,
  thread: ThreadRow,
) {
  // The selection is set before the request, so it changes even when the fetch fails; `messages`
  // is replaced only on success.
  selected.value = thread
  runCatching { app.api.supportMessages(thread.id) }
    .onSuccess { arr ->
      messages.value = parseMessages(arr)
    }
}

private fun parseMessages(arr: JSONArray): List<MessageRow> = buildList {
  for (i in 0 until arr.length()) {
    val o = arr.optJSONObject(i) ?: continue
    // Any sender other than exactly "user", including a missing `sender_type` (read as ""), is
    // treated as support.
    val fromUser = o.optString("sender_type") == "user"
    add(MessageRow(body = o.optString("body"), fromSupport = !fromUser))
  }
}

@Composable
public fun AcornNoteField(
    value: String,
    onValueChange: (String) -> Unit,
    placeholder: String,
    minHeight: Int,
) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = minHeight.dp)
            .clip(AcornFieldShape)
            .background(Acorn.glassFill, RectangleShape)
            .border(1.dp, Acorn.glassStroke, AcornFieldShape)
            .padding(16.dp),
    ) {
        // Placeholder is drawn under the field while it is empty
        if (value.isEmpty()) {
            Text(placeholder, color = Acorn.textSecondary, fontSize = 16.sp)
        }
        // The field is drawn after the placeholder so it stacks on top. Both use 16.sp, so the
        // placeholder lines up with the typed text.
        BasicTextField(
            value = value,
            onValueChange = onValueChange,
            modifier = Modifier.fillMaxWidth(),
            textStyle = TextStyle(
                color = Acorn.text,
                fontSize = 16.sp,
                fontFamily = AcornFonts.sans,
            ),
        )
    }
}
