/*
 * Callback interface that receives a ChatCropDialog through onCropDialog.
 */
package unnamed;

import net.syronix.channels.ChatCropDialog;

/**
 * 裁剪对话框事件监听器。
 */
public interface CropDialogListener {
    void onCropDialog(ChatCropDialog dialog);
}
