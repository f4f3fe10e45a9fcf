/*
 * Hosts the game. onCreate may build the native engine, publishes the activity as
 * AssetUtil.appContext, picks a landscape mode from the OS release, makes the window full-screen
 * and untitled, and installs a GameView wired to a fresh AppState. Later lifecycle callbacks flip
 * flags in that shared AppState (paused, visible, running, resumePending), and the view reads
 * them. onActivityResult handles request 2 and request 1, which starts or tears down the
 * BluetoothIoThread depending on the result code. onDestroy releases sound, the sprite batch and
 * the Bluetooth thread, then nulls the state, which later callbacks check for.
 */
package app.battle;

import android.app.Activity;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

public class MainActivity extends Activity {

   private AppState state;
   private GameView view;
   private final BluetoothSocket socket;
   /**
    * Static, so it outlives any one activity instance; it stays null when Constants.ENABLED is
    * false.
    */
   public static a engine = null;


   public MainActivity() {
      this.state = null;
      this.view = null;
      this.socket = null;
   }

   /**
    * Any result clears externalActivityOpen. Request 2 sets phaseReady to 1 whatever the result
    * code, and other request codes do nothing more. It relies on state from onCreate not yet
    * having been cleared by onDestroy.
    */
   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      this.state.externalActivityOpen = false;
      if(requestCode == 2) {
         this.state.phaseReady = 1;
      } else if(requestCode == 1) {
         if(resultCode == Activity.RESULT_OK) {
            // linkResult becomes 1 on RESULT_OK and -1 otherwise; the shared BluetoothIoThread is
            // started or closed and stopped to match.
            this.state.linkResult = 1;
            BluetoothIoThread.getInstance().start();
         } else {
            this.state.linkResult = -1;
            BluetoothIoThread.getInstance().close();
            BluetoothIoThread.stopInstance();
         }

         this.state.intent = null;
         this.state.externalActivityOpen = false;

         // Requests a collection and pauses 20 ms on the UI thread; an interrupt just ends the
         // pause early.
         try {
            System.gc();
            Thread.sleep(20L);
         } catch (InterruptedException e) {
            ;
         }
      }

   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
   	if (Constants.ENABLED) {
			// Runs before appContext is set and before super.onCreate, so PackLoader.packBuffer
			// must already be ready at this point.
			engine = new a(Constants.BUFFER_SIZE, PackLoader.packBuffer, 7000000, getAssets());
		}

      // Set before anything below that can write files through AssetUtil.
      AssetUtil.appContext = this;
      super.onCreate(savedInstanceState);
      int major = 0;
      int minor = 0;

      // Example: "4.1.2" gives major 4 and minor 1, which selects sensor landscape, while "2.2"
      // selects fixed landscape. For "5", major is parsed before parts[1] throws, so minor stays
      // 0. A release whose first part is not a number leaves major at 0.
      try {
         String[] parts = Build.VERSION.RELEASE.split("\\.");
         major = Integer.parseInt(parts[0]);
         minor = Integer.parseInt(parts[1]);
      } catch (Exception e) {
         ;
      }

      // Releases below 2.3 get fixed landscape; later ones get sensor landscape, which was
      // added in 2.3.
      if(major <= 2 && (major != 2 || minor < 3)) {
         this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
      } else {
         this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
      }

      // Both flags are cleared again in onDestroy.
      this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
      this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
      // requestWindowFeature must precede setContentView, and this order keeps that.
      this.requestWindowFeature(Window.FEATURE_NO_TITLE);
      this.state = new AppState();
      // The same AppState object is handed to AssetUtil and the view, so all three see the same
      // flags.
      AssetUtil.setActivityState(this.state);
      this.state.offscreenWidth = 0;
      // Initialized before the view exists; onDestroy releases it.
      SpriteBatch.getInstance().initialize();
      this.view = new GameView(this);
      this.view.setGlobalWork(this.state);
      this.setContentView(this.view);
   }

   @Override
   protected void onDestroy() {
      SoundEffects.getInstance().release();
      this.view = null;
      if(this.state != null) {
         this.state.visible = false;
         this.state.pointers = null;
         this.state.intent = null;
         this.state = null;
      }

      BluetoothIoThread.getInstance().close();
      BluetoothIoThread.stopInstance();
      SpriteBatch.getInstance().release();
      this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
      this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
      super.onDestroy();
   }

   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event) {
      boolean handled;
      // Back and Menu are consumed and only pause, so they never finish the activity.
      if(keyCode != KeyEvent.KEYCODE_BACK && keyCode != KeyEvent.KEYCODE_MENU) {
         handled = super.onKeyDown(keyCode, event);
      } else {
         if(this.state == null) {
            handled = true;
         } else {
            this.state.paused = true;
            handled = true;
         }
      }

      return handled;
   }

   @Override
   public void onLowMemory() {
      super.onLowMemory();
   }

   @Override
   protected void onPause() {
      if(this.view != null) {
         this.view.onPause();
      }

      super.onPause();
   }

   @Override
   protected void onRestart() {
      super.onRestart();
   }

   @Override
   protected void onResume() {
      // Resets the flags to a fresh, visible, unpaused start each time the activity resumes;
      // offscreenWidth returns to 0 as in onCreate.
      if(this.state != null) {
         this.state.paused = false;
         this.state.externalActivityOpen = false;
         this.state.running = false;
         this.state.resumePending = false;
         this.state.visible = true;
         this.state.offscreenWidth = 0;
      }

      if(this.view != null) {
         this.view.onResume();
      }

      super.onResume();
   }

   @Override
   protected void onStart() {
      super.onStart();
   }

   @Override
   protected void onStop() {
      if(this.view != null) {
         // Marks the view's game state as stopped, with three resume frames pending. Music is
         // stopped only when a view exists and the player is playing.
         if(this.view.gameState != null) {
            this.view.gameState.running = false;
            this.view.gameState.resumeFrames = 3;
            this.view.gameState.resumePending = true;
         }

         SoundEffects sounds = SoundEffects.getInstance();
         if(sounds.musicPlayer != null && sounds.musicPlayer.isPlaying()) {
            sounds.musicPlayer.stop();
         }
      }

      super.onStop();
   }
}
