/*
 * Renders the empty nearby screen from a profile that may be null: NobodyNearbyContent.of first
 * reduces it to a few decisions, then the composable lays them out in a centered column. The city
 * picks the title. The invite link switches the body text and adds a button that shares a
 * plain-text message through the system chooser. Having shared games adds the pictures button and
 * a note whose wording depends on a public page. The pictures view model is only handed on to
 * PicturesMenu.
 */
package app.galvaza.ui.nearby

import android.content.Intent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import app.galvaza.R
import app.galvaza.api.ApiProfile
import app.galvaza.ui.PrimaryButton
import app.galvaza.ui.s
import app.galvaza.ui.softText
import app.galvaza.ui.account.PicturesMenu
import app.galvaza.ui.account.PicturesViewModel
import app.galvaza.ui.profilecode.ProfileLinks

/** What the empty nearby screen looks like when nobody nearby is playing. */
@Composable
internal fun NobodyNearby(profile: ApiProfile?, pictures: PicturesViewModel) {
    // With a null profile every field is null or false, so only the icon, the generic title and
    // the nobody message appear.
    val content = NobodyNearbyContent.of(profile)
    val context = LocalContext.current
    Column(
        Modifier.fillMaxWidth().padding(32.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Icon(painterResource(R.drawable.ic_group), contentDescription = null, Modifier.size(40.dp), tint = softText)
        Spacer(Modifier.height(12.dp))
        // A non-blank city name is passed as the format argument of the city title; otherwise the
        // generic title is used.
        Text(
            content.city?.let { s(R.string.nearby_nobody_in_city, it) } ?: s(R.string.nearby_nobody_title),
            fontWeight = FontWeight.SemiBold,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.titleMedium,
        )
        Spacer(Modifier.height(8.dp))
        // The body wording follows the invite link rather than the city, so the invite text shows
        // exactly when the invite button below does.
        Text(
            s(
                if (content.inviteLink != null) R.string.nearby_invite_text
                else R.string.nearby_nobody_message,
            ),
            color = softText,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.bodyMedium,
        )
        Spacer(Modifier.height(16.dp))
        Column(verticalArrangement = Arrangement.spacedBy(10.dp), horizontalAlignment = Alignment.CenterHorizontally) {
            content.inviteLink?.let { link ->
                val message = s(R.string.nearby_invite_message, ProfileLinks.shared(link))
                // Keyed on message and context, the share lambda is rebuilt only when either
                // changes, so PrimaryButton gets the same onClick across recompositions.
                val share = remember(message, context) {
                    {
                        val intent = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, message)
                        // Passing a null title to the chooser shows it without a heading and lists
                        // every app that accepts plain text.
                        context.startActivity(Intent.createChooser(intent, null))
                    }
                }
                PrimaryButton(s(R.string.nearby_invite_friend), share)
            }
            if (content.hasGamesForShare) {
                // While making is true the button is disabled and shows a spinner instead of the
                // icon, so a second tap cannot start another picture.
                PicturesMenu(pictures) { making, onClick ->
                    OutlinedButton(onClick = onClick, enabled = !making) {
                        Row(horizontalArrangement = Arrangement.Start,
                                verticalAlignment = Alignment.CenterVertically) {
                            if (making) {
                                CircularProgressIndicator(modifier = Modifier.size(16.dp),
                                        strokeWidth = 2.dp)
                            } else {
                                Icon(painterResource(R.drawable.ic_sell), null, Modifier.size(18.dp))
                            }
                            Spacer(Modifier.size(8.dp))
                            Text(s(R.string.picture_share_games))
                        }
                    }
                }
                // publicPage is true only when the profile is public and its page URL is
                // non-blank, so a public profile without a URL still gets the without-page note.
                Text(
                    s(
                        if (content.publicPage) R.string.nearby_picture_note_with_page
                        else R.string.nearby_picture_note_without_page,
                    ),
                    color = softText,
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        }
    }
}
