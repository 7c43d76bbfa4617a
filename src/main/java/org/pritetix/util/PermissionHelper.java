/*
 * Requests Android runtime permissions for a support Fragment. A request code selects a fixed
 * permission set. checkPermisions requests the missing ones through the fragment and returns true
 * only when all were already granted; the outcome arrives later in the fragment's
 * onRequestPermissionsResult under the same code. As an OkDialog listener, its onClick asks again
 * for the full set, and checkAllGranted tests the grant results.
 */
package org.pritetix.util;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import java.util.ArrayList;

import org.pritetix.ui.fragment.dialog.OkDialog;
import org.pritetix.ui.fragment.dialog.OkDialog.OnOkDialogListener;

public class PermissionHelper implements OnOkDialogListener{
	
	private int requestCode;
	private Fragment fragment;
	
	public static final int ACCESS_AUDIO_REC_PERMISSIONS_REQUEST 			= 1;
	public static final int ACCESS_PHOTO_CAMERA_PERMISSIONS_REQUEST 	= 2;
	public static final int ACCESS_VIDEO_CAMERA_PERMISSIONS_REQUEST 	= 3;
	public static final int ACCESS_PHONE_STATE_PERMISSIONS_REQUEST 		= 4;
	
	public PermissionHelper(Fragment fragment, int requestCode) {
		super();
		this.requestCode = requestCode;
		this.fragment = fragment;
	}

	/**
	 * Maps a request code to its permissions. Photo and video share the same pair, and an unknown
	 * code yields null.
	 */
	private static String[] getPermissions(int requestCode){
		String permissions[] = null;
		
		switch (requestCode) {
			case ACCESS_AUDIO_REC_PERMISSIONS_REQUEST:{
				permissions = new String[]{Manifest.permission.RECORD_AUDIO};
				break;
			}
			case ACCESS_PHOTO_CAMERA_PERMISSIONS_REQUEST:{
				permissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
				break;
			}
			case ACCESS_VIDEO_CAMERA_PERMISSIONS_REQUEST:{
				permissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
				break;
			}
			case ACCESS_PHONE_STATE_PERMISSIONS_REQUEST:{
				permissions = new String[]{Manifest.permission.READ_PHONE_STATE};
				break;
			}
			default:{
				break;
			}
		}
		
		return permissions;
	} 
	
	@TargetApi(23)
	public boolean checkPermisions(){
		Log.d("PermissionHelper", "checkPermisions() called");	
		
		boolean ret = true;
			
		String permissions[] = getPermissions(this.requestCode);
        ArrayList<String> permissionsToAsk = new ArrayList<String>();
        
        for (String p : permissions) {
	
	        if(ContextCompat.checkSelfPermission(this.fragment.getActivity(), p) != PackageManager.PERMISSION_GRANTED){
	        
	            permissionsToAsk.add(p);

				if(!fragment.shouldShowRequestPermissionRationale(p)){
					if(this.requestCode == ACCESS_PHONE_STATE_PERMISSIONS_REQUEST){
						OkDialog.show(this.fragment.getActivity().getSupportFragmentManager(), 3);
						
						return false;
					}
						
				}
				else{
					if(this.requestCode == ACCESS_PHONE_STATE_PERMISSIONS_REQUEST){
						return false;
					}
				}
	        }
        }
        
        if(permissionsToAsk.size()>0){
 			String[] permArray = new String[permissionsToAsk.size()];
 			permArray = permissionsToAsk.toArray(permArray);
 			this.fragment.requestPermissions(permArray, this.requestCode);
 			
 			ret= false;
 		}
        
        return ret;
	}
	
	@TargetApi(23)
	public static boolean checkForPermissions(Fragment fragment, int requestCode){
		PermissionHelper ph = new PermissionHelper(fragment, requestCode);
		return ph.checkPermisions();
	}

	@Override
	@TargetApi(23)
	public void onClick() {
		// Asks for the whole set again, including any permissions already granted.
		this.fragment.requestPermissions(getPermissions(this.requestCode), this.requestCode);
		
	}
	
	/**
	 * Returns false at the first denied result. An empty array returns true, since no result fails
	 * the check.
	 */
	public static boolean checkAllGranted(int grantResults[]){
		boolean ret = true;
		
		for(int r: grantResults){
			if(r!= PackageManager.PERMISSION_GRANTED){
				ret = false;
				break;
			}
		}
		
		return ret;
	}

}
