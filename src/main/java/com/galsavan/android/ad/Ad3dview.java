/*
 * Shows an ad's 3D content in a full-screen dialog with no title and a transparent background. The
 * constructor creates a TriDLoader with a Handler, and any message that handler receives runs
 * loadContentsView. loadContentsView builds a TriDContentsView, configures it through notify calls
 * with the ad and app codes, and opens the ad's link. When the content view reports
 * "on3DViewClosed", the listener posts message 0 to close_3d_view, which clears the layout and
 * dismisses the dialog.
 */
package com.galsavan.android.ad;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.trid.tridad.OnNotifyListener;
import com.trid.tridad.TriDContentsView;
import com.trid.tridad.TriDLoader;

public class Ad3dview extends Dialog {

    RelativeLayout TotalLayout;
    WebView adWebView;
    RelativeLayout.LayoutParams webViewparams,close_params;
    
    TriDContentsView view_3d;

    Ad3dview(Context context,AdData adData,AdCommon adCommon) {
        super(context);
        
        this.adData = adData;
        this.adCommon = adCommon;
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        
        // Created with no Looper argument, so it delivers on the thread running this constructor.
        // The content view is built only once a message arrives, not during construction.
        Handler handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
            	loadContentsView();
            }
        };
        
        loader = new TriDLoader(getContext().getApplicationContext(),handler, "1111", 0);

    }

    /**
     * Any thread may post here, and the view removal and dismiss then run on the thread that
     * created the dialog. Only what == 0 does anything.
     */
    private Handler close_3d_view = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					TotalLayout.removeAllViews();
					dismiss();	
				break;
				default:
				break;
			}
		}
    };
    
    private AdData adData;
    private AdCommon adCommon;
    private TriDLoader loader;

    private void loadContentsView(){

		
		OnNotifyListener listener = new OnNotifyListener() {
			
			@Override
			public int onNotify(String notiType, String notiString) {
				
				
				if(notiType.equals("on3DViewClosed")){
					
					close_3d_view.sendEmptyMessage(0);
				}
				return 0;
			}
		};
		
		TotalLayout = new RelativeLayout(getContext().getApplicationContext());
		RelativeLayout.LayoutParams Totalparams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		TotalLayout.setLayoutParams(Totalparams);
		TotalLayout.setBackgroundColor(0x00000000);
		
		// The engine path and local-engine flag come from the loader, so this depends on the
		// loader created in the constructor.
		view_3d = new TriDContentsView(getContext(), null,null, null, listener, loader.getEnginePath(),false,loader.isLocalEngine());
		view_3d.setBackgroundColor(0x00000000);
		
		
		close_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		close_params.setMargins(0, -10, -10, 0);
		
		
		try{
			 
			TotalLayout.addView(view_3d);
			setContentView(TotalLayout);
		
			// The notify calls come after setContentView and before goToApp, so the view is
			// attached and configured when the ad link opens. An exception at any step stops the
			// steps after it.
			view_3d.notify("setLogTrackerUrl", "http://logtracker.galsavan.co.kr:13000/log3d?");
			view_3d.notify("setAdCd", adData.getId());
			view_3d.notify("setAppCode", adCommon.getAppCode());
			view_3d.notify("setScode", adCommon.getScode());
			view_3d.notify("setContentsOption", "showCloseButton");
			view_3d.goToApp(adData.getLink(),null);
			

		}catch(Exception e){
				
			
		}
		
    }
    
}
