/*
 * Package-private base screen that adds only an empty MediaPlayer completion callback to uiBase's
 * behaviour.
 */
package ak.ui;

import android.media.MediaPlayer;
import android.os.Bundle;

abstract class uiGrabadoraDeSonidos extends uiBase implements MediaPlayer.OnCompletionListener
{
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
	}
}//uiGrabadoraDeSonidos
