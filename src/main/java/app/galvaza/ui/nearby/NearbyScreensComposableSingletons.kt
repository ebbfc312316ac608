package app.galvaza.ui.nearby

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight

import app.galvaza.R
import app.galvaza.api.ApiClient
import app.galvaza.ui.EmptyState
import app.galvaza.ui.SectionHeader
import app.galvaza.ui.s

/**
 * Captured composable lambda singletons.
 */
internal object NearbyScreensComposableSingletons {

	/**
	 * Bold title of the nearby screen.
	 */
	internal val nearbyTitle: @Composable (() -> Unit) = {
		Text(
			text = s(R.string.nearby_title),
			fontWeight = FontWeight.Bold,
		)
	}

	/**
	 * QR code icon for the profile code.
	 */
	internal val profileCodeIcon: @Composable (() -> Unit) = {
		Icon(
			painter = painterResource(R.drawable.ic_qr_code),
			contentDescription = s(R.string.profile_code_title),
		)
	}

	/**
	 * Label of the game search field.
	 */
	internal val searchGamesLabel: @Composable (() -> Unit) = {
		Text(text = s(R.string.nearby_search_games))
	}

	/**
	 * Label of the "only my consoles" filter.
	 */
	internal val onlyMyConsolesLabel: @Composable (() -> Unit) = {
		Text(text = s(R.string.nearby_only_my_consoles))
	}

	/**
	 * Label of the "show wishlisted" filter.
	 */
	internal val showWishlistedLabel: @Composable (() -> Unit) = {
		Text(text = s(R.string.nearby_show_wishlisted))
	}

	/**
	 * Label of the "sell only" filter.
	 */
	internal val showSellOnlyLabel: @Composable (() -> Unit) = {
		Text(text = s(R.string.nearby_show_sell_only))
	}

	/**
	 * Header of the exchange matches section.
	 */
	internal val exchangeMatchesHeader: @Composable (LazyItemScope.() -> Unit) = {
		SectionHeader(text = s(R.string.nearby_exchange_matches))
	}

	/**
	 * Header of the local users section.
	 */
	internal val localUsersHeader: @Composable (LazyItemScope.() -> Unit) = {
		SectionHeader(text = s(R.string.nearby_local_users))
	}

	/**
	 * Back icon of the owners screen.
	 */
	internal val ownersBackIcon: @Composable (() -> Unit) = {
		Icon(
			imageVector = Icons.AutoMirrored.Filled.ArrowBack,
			contentDescription = s(R.string.common_back),
		)
	}

	/**
	 * Header of the owners list.
	 */
	internal val ownersHeader: @Composable (LazyItemScope.() -> Unit) = {
		SectionHeader(text = s(R.string.owners_title))
	}

	/**
	 * Text of the propose button.
	 */
	internal val proposeButtonText: @Composable (RowScope.() -> Unit) = {
		Text(text = s(R.string.propose_title))
	}

	/**
	 * Text of the buy button.
	 */
	internal val buyButtonText: @Composable (RowScope.() -> Unit) = {
		Text(text = s(R.string.buy_button))
	}

	/**
	 * Text of the cancel button in the buy dialog.
	 */
	internal val buyCancelButtonText: @Composable (RowScope.() -> Unit) = {
		Text(text = s(R.string.common_cancel))
	}

	/**
	 * Title of the exchange-or-buy dialog.
	 */
	internal val exchangeOrBuyTitle: @Composable (() -> Unit) = {
		Text(text = s(R.string.buy_exchange_or_buy))
	}

	/**
	 * Text of the add-to-favourites button.
	 */
	internal val addFavouriteButtonText: @Composable (RowScope.() -> Unit) = {
		Text(text = s(R.string.user_add_favourite))
	}

	/**
	 * Text of the cancel button in the favourites dialog.
	 */
	internal val favouriteCancelButtonText: @Composable (RowScope.() -> Unit) = {
		Text(text = s(R.string.common_cancel))
	}

	/**
	 * Back icon of the user screen.
	 */
	internal val userBackIcon: @Composable (() -> Unit) = {
		Icon(
			imageVector = Icons.AutoMirrored.Filled.ArrowBack,
			contentDescription = s(R.string.common_back),
		)
	}

	/**
	 * Icon of the user options menu.
	 */
	internal val userOptionsIcon: @Composable (() -> Unit) = {
		Icon(
			imageVector = Icons.Filled.MoreVert,
			contentDescription = s(R.string.user_options),
		)
	}

	/**
	 * Text of the report menu entry.
	 */
	internal val reportMenuText: @Composable (() -> Unit) = {
		Text(text = s(R.string.user_report))
	}

	/**
	 * Text of the propose swap action.
	 */
	internal val proposeSwapText: @Composable (() -> Unit) = {
		Text(text = s(R.string.user_propose_swap))
	}

	/**
	 * Refresh icon without a content description.
	 */
	internal val refreshIcon: @Composable (() -> Unit) = {
		Icon(
			imageVector = Icons.Filled.Refresh,
			contentDescription = null,
		)
	}

	/**
	 * Empty state shown when the user shares no games.
	 */
	internal val notSharingEmptyState: @Composable (LazyItemScope.() -> Unit) = {
		EmptyState(message = s(R.string.user_not_sharing))
	}

	/**
	 * Empty slot content of the report dialog.
	 */
	internal val reportDialogEmptySlot: @Composable (() -> Unit) = {
	}

	/**
	 * Title of the report dialog.
	 */
	internal val reportTitle: @Composable (() -> Unit) = {
		Text(text = s(R.string.user_report_title))
	}

	/**
	 * Text of the cancel button in the report dialog.
	 */
	internal val reportCancelButtonText: @Composable (RowScope.() -> Unit) = {
		Text(text = s(R.string.common_cancel))
	}

	/**
	 * Title of the report safety dialog.
	 */
	internal val reportSafetyTitle: @Composable (() -> Unit) = {
		Text(text = s(R.string.user_report_safety_title))
	}

	/**
	 * Text of the report safety dialog.
	 */
	internal val reportSafetyText: @Composable (() -> Unit) = {
		Text(text = s(R.string.user_report_safety_text))
	}

	/**
	 * Text of the OK button in the report safety dialog.
	 */
	internal val reportOkButtonText: @Composable (RowScope.() -> Unit) = {
		Text(text = s(R.string.common_ok))
	}

	/**
	 * Title of the block dialog.
	 */
	internal val blockTitle: @Composable (() -> Unit) = {
		Text(text = s(R.string.user_block_title))
	}

	/**
	 * Message of the block dialog.
	 */
	internal val blockMessage: @Composable (() -> Unit) = {
		Text(text = s(R.string.user_block_message))
	}

	/**
	 * Text of the block button.
	 */
	internal val blockButtonText: @Composable (RowScope.() -> Unit) = {
		Text(text = s(R.string.user_block))
	}

	/**
	 * Text of the cancel button in the block dialog.
	 */
	internal val blockCancelButtonText: @Composable (RowScope.() -> Unit) = {
		Text(text = s(R.string.common_cancel))
	}

	/**
	 * Title of the propose screen.
	 */
	internal val proposeTitle: @Composable (() -> Unit) = {
		Text(text = s(R.string.propose_title))
	}

	/**
	 * Back icon of the propose screen.
	 */
	internal val proposeBackIcon: @Composable (() -> Unit) = {
		Icon(
			imageVector = Icons.AutoMirrored.Filled.ArrowBack,
			contentDescription = s(R.string.common_back),
		)
	}

	/**
	 * Empty state shown when no compatible games exist.
	 */
	internal val noneCompatibleEmptyState: @Composable (LazyItemScope.() -> Unit) = {
		EmptyState(message = s(R.string.propose_none_compatible))
	}

	/**
	 * Header of the own games section.
	 */
	internal val yourGamesHeader: @Composable (LazyItemScope.() -> Unit) = {
		SectionHeader(text = s(R.string.propose_your_games, ApiClient.MAX_OFFERED_GAMES))
	}

	/**
	 * Title of the pending offer dialog.
	 */
	internal val pendingOfferTitle: @Composable (() -> Unit) = {
		Text(text = s(R.string.error_pending_offer_for_game))
	}

	/**
	 * Message of the replace offer dialog.
	 */
	internal val replaceMessage: @Composable (() -> Unit) = {
		Text(text = s(R.string.propose_replace_message))
	}

	/**
	 * Text of the replace button.
	 */
	internal val replaceButtonText: @Composable (RowScope.() -> Unit) = {
		Text(text = s(R.string.propose_replace))
	}

	/**
	 * Text of the cancel button in the replace dialog.
	 */
	internal val replaceCancelButtonText: @Composable (RowScope.() -> Unit) = {
		Text(text = s(R.string.common_cancel))
	}
}
