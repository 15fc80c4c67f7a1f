/*
 * A single static call that passes its three strings unchanged to
 * MessageDialogFragment.newInstance.
 */
package dialog;

/**
 * Makes the message dialogs of the sponsorship screens.
 */
public class DialogFactory {

    /**
     * button is the button's label; an empty one shows the default "확인".
     */
    public static MessageDialogFragment createMessageDialog(String button, String title, String message) {
        return MessageDialogFragment.newInstance(button, title, message);
    }
}
