/*
 * Suspends while the pager animates its scroll to the given page.
 */
package app.galvaza.ui.exchanges

import androidx.compose.foundation.pager.PagerState

internal suspend fun animateToPage(pager: PagerState, page: Int) {
    pager.animateScrollToPage(page)
}
