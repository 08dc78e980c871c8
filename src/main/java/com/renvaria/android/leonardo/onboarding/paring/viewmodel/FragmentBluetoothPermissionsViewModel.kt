/*
 * Empty ViewModel that holds no state and has no behaviour of its own.
 */
package com.renvaria.android.leonardo.onboarding.paring.viewmodel

import androidx.lifecycle.ViewModel

class FragmentBluetoothPermissionsViewModel : ViewModel() {

}
