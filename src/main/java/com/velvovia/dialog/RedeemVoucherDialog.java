/*
 * Collects a voucher code in a dialog and passes it to the registered RedeemVoucherDialogListener
 * when Redeem is tapped. Back and a touch outside close the dialog without calling the listener.
 * setListener must be called first, because the Redeem click uses the listener without a null
 * check.
 */
package com.velvovia.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.velvovia.R;
import com.velvovia.application.VelvoVia;
import com.velvovia.util.YopeguUIUtil;

public class RedeemVoucherDialog extends DialogFragment {


	RedeemVoucherDialogListener dialogListener;
	
	LayoutInflater inflater;
	
	Button redeemButton;
	Button backButton;
	
	EditText insertCode;
	public interface RedeemVoucherDialogListener {

		public void onAcceptRedeemClick(String voucherCode);
	}
	
	public void setListener(RedeemVoucherDialogListener listner) {
        this.dialogListener = listner;
    }
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		Context context = VelvoVia.getYopeguContext();
		
		Typeface font = YopeguUIUtil.createTypeFaceNormal(context);
		
		inflater = getActivity().getLayoutInflater();
        
        View layout = inflater.inflate(R.layout.dialog_insert_redeem_code, null);
        
        
        insertCode = (EditText) layout.findViewById(R.id.insert_voucher_code);
        
        redeemButton = (Button) layout.findViewById(R.id.redeem_coupon_button);
        redeemButton.setTypeface(font);
        redeemButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	
            	// Sent exactly as typed: an empty field gives the empty string, and no trimming or
            	// length check is applied.
            	String voucherCodeId = insertCode.getText().toString();
            	//TODO lets check the length is correct and valid before we process it
                dialogListener.onAcceptRedeemClick(voucherCodeId);
            }
        });
        
        backButton = (Button) layout.findViewById(R.id.back_button);
        backButton.setTypeface(font);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// Only this button, or a touch outside, closes the dialog; the Redeem handler
            	// leaves it open after calling the listener.
            	getDialog().dismiss();
            }
        });
        
                
        AlertDialog dialog = new AlertDialog.Builder(getActivity())      	
                .setView(layout)
                .create();
        
        dialog.setCanceledOnTouchOutside(true);
        
		return dialog;
	}
	
	

}
