/*
 * Reads Android's ConnectivityManager and TelephonyManager to report whether any network is
 * connected, whether WiFi is connected, and a coarse connection code. existeBuenaConectividad
 * applies a threshold to the code from getTipoConexion. The codes are 1 for none, 2 for 2G or
 * lower, 3 for 3G, 4 for the H family, 21 for WiFi and 100 for unknown.
 */
package ak.general;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.Log;

public class Conectividad {
	  /**
	   * Used for mobile types with no mapping of their own, and when no TelephonyManager is
	   * available.
	   */
	  public static final int TIPO_CONNECTIVIDAD_DESCONICIDA = 100;
	  public static final int TIPO_CONNECTIVIDAD_NINGUNA = 1;
	  public static final int TIPO_CONNECTIVIDAD_2G_O_INFERIOR = 2;
	  public static final int TIPO_CONNECTIVIDAD_3G = 3;
	  public static final int TIPO_CONNECTIVIDAD_H = 4;
	  public static final int TIPO_CONNECTIVIDAD_WiFi = 21;	  

	  /**
	   * Returns true at the first network found in the CONNECTED state. It returns false when none
	   * is connected or when the manager is missing, and logs the missing-manager case.
	   */
	  public static boolean existeConexion(Context context) {
		  
	    boolean wifiConectado=false;
	    ConnectivityManager connectMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    if (connectMgr != null) {
	      NetworkInfo[] netInfo = connectMgr.getAllNetworkInfo();
	      if (netInfo != null) {
	        for (NetworkInfo net : netInfo) {
	          if (net.getState() == NetworkInfo.State.CONNECTED) {
	            return true;
	          }
	        }
	      }
	    } else {
	      Log.d("NETWORK", "No network available");
	    }
	    return wifiConectado;
	  }
	  
	  public static boolean existeConexionWiFi(Context context) {
		  
		    ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		    // Only the WiFi network's state is checked, so a connected mobile network gives false.
		    NetworkInfo ni = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		    return ni.isConnected();
		    
	  } 
	    public static int getTipoConexion(Context txt) {
	    	
	        // Starting at NINGUNA also serves as the test below: mobile is examined only when WiFi
	        // has not set the code.
	        int tipo_con= TIPO_CONNECTIVIDAD_NINGUNA;
	        
	        ConnectivityManager conMan = (ConnectivityManager) txt.getSystemService(Context.CONNECTIVITY_SERVICE);
	        
		        NetworkInfo info_mobile = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		        NetworkInfo info_wifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		        
	        if (info_wifi != null){
		        NetworkInfo.State wifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
		        // CONNECTING also counts, so WiFi that is still being set up takes priority over a
		        // connected mobile network.
		        if(wifi == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTING) tipo_con = TIPO_CONNECTIVIDAD_WiFi ;
	        }
		        
		    if (tipo_con == TIPO_CONNECTIVIDAD_NINGUNA){
		        if (info_mobile != null){
			        NetworkInfo.State mobile = info_mobile.getState();
			        if(mobile == NetworkInfo.State.CONNECTED || mobile == NetworkInfo.State.CONNECTING) {
				        	
				            TelephonyManager tm = (TelephonyManager) txt.getSystemService(Context.TELEPHONY_SERVICE);
				            
				            if (tm != null ) {
				            	
					            // The numbers are TelephonyManager network type codes, named in
					            // the comments beside each case. GPRS and EDGE map to 2, UMTS to
					            // 3, and HSDPA, HSUPA and HSPA to 4. CDMA, the EVDO types, 1xRTT,
					            // 11 and any other value map to 100.
					            switch(tm.getNetworkType()){
					            	
					            /* NETWORK_TYPE_UNKNOWN */
					            case  0:  tipo_con = TIPO_CONNECTIVIDAD_DESCONICIDA;
					            	      break;
					            	      
					            /* NETWORK_TYPE_GPRS */
					            case  1: tipo_con = TIPO_CONNECTIVIDAD_2G_O_INFERIOR;
					            	     break;
					            	    
					            /* NETWORK_TYPE_EDGE */
					            case  2: tipo_con = TIPO_CONNECTIVIDAD_2G_O_INFERIOR;
				                		 break;
			                	
					            /* NETWORK_TYPE_UMTS */
				                case 3: tipo_con = TIPO_CONNECTIVIDAD_3G;
				                	    break;
				                
					            /* NETWORK_TYPE_HSDPA */
				                case  8: tipo_con = TIPO_CONNECTIVIDAD_H;
				                		 break;
				                
					            /* NETWORK_TYPE_HSPA */
				                case 10: tipo_con = TIPO_CONNECTIVIDAD_H;
				                	     break;
				                
					            /* NETWORK_TYPE_HSUPA */
				                case 9: tipo_con = TIPO_CONNECTIVIDAD_H;
				                		break;
				                
					            /* NETWORK_TYPE_CDMA */
				                case 4: tipo_con = TIPO_CONNECTIVIDAD_DESCONICIDA;
				                		break;
				                
					            /* NETWORK_TYPE_EVDO_0 */
				                case  5: tipo_con = TIPO_CONNECTIVIDAD_DESCONICIDA;
						                 break;
						                
					            /* NETWORK_TYPE_EVDO_A */
				                case  6: tipo_con = TIPO_CONNECTIVIDAD_DESCONICIDA;
				                		 break;
				                
					            /* NETWORK_TYPE_1xRTT */
				                case 7: tipo_con = TIPO_CONNECTIVIDAD_DESCONICIDA;
				                	    break;
				                
				                case 11: tipo_con = TIPO_CONNECTIVIDAD_DESCONICIDA;
				                		 break;
				                	    
				                
			                	default: tipo_con = TIPO_CONNECTIVIDAD_DESCONICIDA;
			            		
					            }
	                	
			            	}
				            
				            else {
				            	
				            	// Mobile is connected but no telephony service answered, so the
				            	// generation cannot be told.
				            	tipo_con = TIPO_CONNECTIVIDAD_DESCONICIDA;
				            	
				            }
		            	}
		        	}
		    }
		    // For example, WiFi connecting gives 21. WiFi off with HSDPA mobile (type 8) gives 4.
		    // With nothing connected or connecting, the result stays 1.
		    return tipo_con;
	    }
	    
	    public static boolean existeBuenaConectividad (Context txt) {
	    	
	        int tipo_con= 1;
	        
	     	tipo_con = getTipoConexion(txt);
	        
	        // Anything above 2 counts as good: 3G, H, WiFi, and also unknown (100). For example, a
	        // CDMA link returns true, while none (1) and 2G (2) return false.
	        if (tipo_con > 2 ) 
	        	return true;
	        	else return false;
	        	
	    }
}
