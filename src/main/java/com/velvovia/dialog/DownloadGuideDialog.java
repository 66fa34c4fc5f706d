/*
 * Builds the confirmation dialog shown before a guide's audio is downloaded. The message is a
 * Wi-Fi notice with the current guide's audio size appended, taken from the VelvoVia application.
 * Download calls the registered listener and then dismisses; Back only dismisses. setListener must
 * be called before the user taps Download, because the click calls the listener without a null
 * check.
 */
package com.velvovia.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.velvovia.R;
import com.velvovia.application.VelvoVia;
import com.velvovia.util.YopeguUIUtil;

/**
 * Used as a support-library DialogFragment, so the framework calls onCreateDialog when it is
 * shown.
 */
public class DownloadGuideDialog extends DialogFragment {

	DownloadDialogListener dialogListener;
	
	LayoutInflater inflater;
	
	Activity activity;
	
	TextView messageDialog;
	Button downloadButton;
	Button backButton;
	
	YopeguUIUtil uiUtil;
	
	public interface DownloadDialogListener {
		public void onDialogDownloadClick();
	}
	
	public void setListener(DownloadDialogListener listner) {
        dialogListener = listner;
    }
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		// The cast requires the application context to be the VelvoVia instance.
		VelvoVia yopegu = (VelvoVia) VelvoVia.getYopeguContext();
		
		Typeface font = YopeguUIUtil.createTypeFaceNormal(yopegu);
		
		inflater = getActivity().getLayoutInflater();
        
        View layout = inflater.inflate(
        		R.layout.dialog_download_guide_content, null);
        
        // A size of 0 leaves the size out of the message; for example, 25 produces the Wi-Fi
        // message followed by " (25 MB)".
        int guideSize = yopegu.getCurrentSelectedGuide().getAudioSize();
    	messageDialog = (TextView) layout.findViewById(R.id.message_in_download_dialog);
        messageDialog.setTypeface(font);
        
        String message = getResources().getString(R.string.device_connected_to_wifi_message);
        
        if (guideSize != 0) {
        	message = message +  " " + "(" +guideSize + " MB" +")" ;
        	 
        }
               
        messageDialog.setText(message);
        
        
            
        downloadButton = (Button) layout.findViewById(R.id.continue_download_button);
        downloadButton.setTypeface(font);
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// The listener runs before dismissal, so it still runs while the dialog is
            	// showing.
            	dialogListener.onDialogDownloadClick();
                getDialog().dismiss();
            }
        });
        
        backButton = (Button) layout.findViewById(R.id.back_button);
        backButton.setTypeface(font);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().dismiss();
            }
        });
        
        AlertDialog dialog = new AlertDialog.Builder(getActivity())      	
                .setView(layout)
                .create();
        
        // A touch outside closes the dialog like Back, without calling the listener.
        dialog.setCanceledOnTouchOutside(true);
        
		return dialog;
	}
	
	

}
