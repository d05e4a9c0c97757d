/*
 * Shows the language picker: three radio-style rows for the system, Russian and English locale
 * tags, with the chosen row in bold and marked by a check mark. The local selection starts from
 * AppLocale.tag and is replaced once by the tag stored in the app session. Each tap changes the
 * selection at once, while a coroutine stores the new tag and then applies it to the context.
 */
package ru.welbezo.app.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch
import ru.welbezo.app.AppLocale
import ru.welbezo.app.AppResources
import ru.welbezo.app.DubnaApp
import ru.welbezo.app.ui.theme.AcornColors as Acorn

@Composable
fun LanguageScreen(onBack: () -> Unit) {
    SectionMotion.seen("LanguageScreen")
    val context = LocalContext.current
    // The cast requires the application object to be a DubnaApp, because its session is both read
    // and written on this screen.
    val app = context.applicationContext as DubnaApp
    val scope = rememberCoroutineScope()
    // Seeded from AppLocale.tag so the first frame already marks a row before the stored tag has
    // been read.
    var selected by remember { mutableStateOf(AppLocale.tag.value) }
    // Keyed on Unit, this runs once each time the screen enters composition, and the stored tag
    // overrides the seed. If that tag equals none of the three option tags, no row is marked.
    LaunchedEffect(Unit) {
        selected = app.session.localeTag()
    }
    // Pairs of locale tag and label resource. The tag is the value that is compared, stored,
    // applied and built into each row's test tag.
    val options = listOf(
        "system" to AppResources.string.settings_language_system,
        "ru" to AppResources.string.settings_language_ru,
        "en" to AppResources.string.settings_language_en,
    )
    Column(Modifier.fillMaxSize()) {
        AcornScreenHeader(stringResource(AppResources.string.settings_language), onBack)
        AcornCard(
            Modifier
                .fillMaxWidth()
                .padding(horizontal = 20.dp, vertical = 8.dp),
        ) {
            // selectableGroup, together with the Role.RadioButton rows, lets accessibility
            // services treat the list as one single-choice group.
            Column(
                Modifier
                    .verticalScroll(rememberScrollState())
                    .selectableGroup(),
            ) {
                options.forEach { (tag, labelRes) ->
                    val label = stringResource(labelRes)
                    val isSelected = selected == tag
                    // The whole row is the click target. selected changes before the coroutine
                    // starts, so the check mark moves without waiting for storage. The test tag
                    // for the English row, for example, is settings_language_en.
                    Row(
                        Modifier
                            .fillMaxWidth()
                            .selectable(
                                selected = isSelected,
                                role = Role.RadioButton,
                                onClick = {
                                    selected = tag
                                    scope.launch {
                                        // The tag is stored first, and apply runs only after
                                        // setLocaleTag returns. If storing throws, apply is
                                        // skipped while the tapped row stays marked.
                                        app.session.setLocaleTag(tag)
                                        AppLocale.apply(tag, context)
                                    }
                                },
                            )
                            .semantics { testTag = "settings_language_$tag" }
                            .padding(horizontal = 8.dp, vertical = 14.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // Weight 1 gives the label all leftover width, which pushes the check mark
                        // to the right edge.
                        Text(
                            text = label,
                            modifier = Modifier.weight(1f),
                            color = Acorn.text,
                            fontSize = 15.sp,
                            fontWeight = if (isSelected) FontWeight.SemiBold else FontWeight.Medium,
                        )
                        if (isSelected) {
                            // Drawn only on the selected row, in the primary color.
                            Text("\u2713", color = Acorn.primary, fontSize = 16.sp)
                        }
                    }
                }
            }
        }
    }
}
