package com.evtalix.apk;

import android.os.Bundle;

import app.battle.MainActivity;

import com.evrevik.integrity.SignatureCheck;

/**
 * The launcher: MainActivity's game, with the signature check run once at its start.
 */
public class Primary extends MainActivity {
   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      SignatureCheck.verifySignature(this);
   }
}
