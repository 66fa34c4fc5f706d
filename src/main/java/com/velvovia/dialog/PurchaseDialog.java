/*
 * Offers three choices for a guide: buy it, redeem a coupon, or go back. Buy and Redeem forward
 * the tap to the registered PurchaseDialogListener and leave the dialog open. Back dismisses it. A
 * listener has to be set through setListener before Buy or Redeem is tapped, because neither click
 * checks it for null.
 */
package com.velvovia.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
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

public class PurchaseDialog extends DialogFragment {

	PurchaseDialogListener dialogListener;
	
	LayoutInflater inflater;
	
	Activity activity;
	
	TextView titleDialog;

	Button purchaseButton;
	Button redeemButton;
	Button backButton;
	
	public interface PurchaseDialogListener {
		public void onDialogBuyClick();
		
		public void onDialogRedeemClick();
	}
	
	public void setListener(PurchaseDialogListener listner) {
        this.dialogListener = listner;
    }
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		// The typeface is built from the application context from VelvoVia, while the layout
		// inflater comes from the hosting activity.
		Context context = VelvoVia.getYopeguContext();
		
		Typeface font = YopeguUIUtil.createTypeFaceNormal(context);
		
		inflater = getActivity().getLayoutInflater();
        
        View layout = inflater.inflate(R.layout.dialog_buy_or_redeem_guide, null);
		
        titleDialog= (TextView) layout.findViewById(R.id.option_message_in_purchase_dialog);
        titleDialog.setTypeface(font);
               
        
        purchaseButton = (Button) layout.findViewById(R.id.purchase_guide_button);
        purchaseButton.setTypeface(font);
        purchaseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// The dialog is not dismissed here, so it remains on screen after the buy callback
            	// returns unless the callback closes it.
            	dialogListener.onDialogBuyClick();
            }
        });
        
        redeemButton = (Button) layout.findViewById(R.id.redeem_coupon_button);
        redeemButton.setTypeface(font);
        redeemButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Also leaves the dialog open, like the buy handler.
                dialogListener.onDialogRedeemClick();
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
        
        // A touch outside closes the dialog without calling either listener method.
        dialog.setCanceledOnTouchOutside(true);
        
		return dialog;
	}
	
	

}
