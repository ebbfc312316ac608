/*
 * Wraps an AccountViewModel as a Boolean callback forwarding to setPublicProfile.
 */
package app.galvaza.ui.account

private class PublicProfileReference(private val receiver: AccountViewModel) :
    Function1<Boolean, Unit> {
    override fun invoke(p1: Boolean) {
        receiver.setPublicProfile(p1)
    }
}
