/*
 * Wraps an AccountViewModel as a Boolean callback forwarding to setPublicWishlist.
 */
package app.galvaza.ui.account

private class PublicWishlistReference(private val receiver: AccountViewModel) :
    Function1<Boolean, Unit> {
    override fun invoke(p1: Boolean) {
        receiver.setPublicWishlist(p1)
    }
}
