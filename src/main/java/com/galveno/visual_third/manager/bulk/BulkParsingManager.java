/*
 * Contract for running bulk parsing, reporting success through a Boolean callback and receiving
 * permission outcomes.
 */
package com.galveno.visual_third.manager.bulk;

import com.galveno.visual_third.Callback;

public interface BulkParsingManager {
  void start(Callback<Boolean> completion);

  void onPermissionGranted();

  void onPermissionsDenied();
}
