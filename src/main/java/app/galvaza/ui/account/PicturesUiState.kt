package app.galvaza.ui.account

import android.net.Uri

import app.galvaza.api.ApiGame

/**
 * Everything the "Make pictures" screen shows.
 *
 * [games] stays `null` until the library arrives; [choices] stays empty until then. [pictures] is the
 * last set we generated and haven't handed to the share sheet yet; the screen opens it and calls back
 * so the next render doesn't open it twice.
 */
data class PicturesUiState(
    val games: List<ApiGame>? = null,
    val choices: List<PictureChoice> = emptyList(),
    val making: Boolean = false,
    val pictures: List<Uri>? = null,
    val errorRes: Int? = null,
)
