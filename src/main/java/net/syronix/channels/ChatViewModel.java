package net.syronix.channels;

import androidx.lifecycle.ViewModel;

/**
 * The state a chat list's layout binds (as its viewModel variable); the lists keep their own.
 */
public class ChatViewModel extends ViewModel {
}
