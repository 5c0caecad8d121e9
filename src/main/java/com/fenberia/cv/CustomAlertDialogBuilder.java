package com.fenberia.cv;

import android.app.AlertDialog;
import android.content.Context;

/**
 * The builder of the save and rename dialogs; show() returns the dialog so that its width can be
 * set.
 */
public class CustomAlertDialogBuilder extends AlertDialog.Builder
{
	public CustomAlertDialogBuilder(Context context)
	{
		super(context);
	}
}
