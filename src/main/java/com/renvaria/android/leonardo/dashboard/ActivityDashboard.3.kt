package com.renvaria.android.leonardo.dashboard

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.fragment.NavHostFragment
import com.renvaria.analytics.AnalyticsLog
import com.renvaria.analytics.CoveAnalyticsManager
import com.renvaria.android.activitymodes.activities.ActivityWorkoutSession
import com.renvaria.android.activitymodes.preference.PreferenceManager
import com.renvaria.android.activitymodes.utils.ActivityMode
import com.renvaria.android.activitymodes.utils.IndoorOutdoor
import com.renvaria.android.bleabstract.api.BleApiManager
import com.renvaria.android.bleabstract.listeners.SettingsResultListener
import com.renvaria.android.bleabstract.models.ConnectionStatus
import com.renvaria.android.bleabstract.request.SetFitnessInfoRequest
import com.renvaria.android.bleabstract.response.BleBaseError
import com.renvaria.android.bleabstract.response.BleBaseResponse
import com.renvaria.android.khalert.preference.KHAlertPreferenceManager
import com.renvaria.android.leonardo.listener.PermissionListener
import com.renvaria.android.leonardo.listener.ViewModelListener
import com.renvaria.android.leonardo.threshold.ActivityAlertWebViewer
import com.renvaria.android.leonardo.threshold.ThesholdFormatter
import com.renvaria.android.leonardo.utils.AppConstants
import com.renvaria.android.leonardo.utils.PayUtils
import com.renvaria.android.locationtracker.KHLocationPreferenceManager
import com.renvaria.android.locationtracker.LocationTrackingClient
import com.renvaria.android.theme.BaseActivity
import com.renvaria.android.theme.FirebaseConstants
import com.renvaria.android.theme.FirebaseEventParams
import com.renvaria.android.timex.R
import com.renvaria.contacttracing.ContactTracingHelper
import com.renvaria.coveaccess.model.server.SGetHealthStatusRes
import com.renvaria.covepreferences.SessionManager
import com.renvaria.covepreferences.data.ProfileData
import com.renvaria.utils.CoveEventBusManager
import com.renvaria.utils.utility.AppUtils
import com.renvaria.utils.utility.LogHelper
import com.google.gson.Gson

class ActivityDashboard : BaseActivity(),PermissionListener, Observer<ConnectionStatus>,ViewModelListener {
    private lateinit var viewmodel: ViewModelActivityDashboard
    lateinit var bluetoothAdapter: BluetoothAdapter

    private var fwUpdateDialogNeedToShow = false

    private var locationManager: LocationManager? = null

    var handler = Handler()

    val mainHandler = Handler()

    private val logTag = this::class.java.simpleName

    val taskHandler = Handler()

    var active = false

    companion object {
        val REQUEST_CODE_ALERT_WEBVIEW=101

        /**
         * The key is prefixed with the package string, so the viewer must put its result under
         * this same constant to be read back here.
         */
        val EXTRA_IS_USER_FLAGGED =ActivityDashboard::class.java.`package`.toString()+"extraIsUserFlagged"

        var EXTRA_API_RESPONSE=ActivityDashboard::class.java.`package`.toString()+"extraApiResponse"

    }


    fun checkNavigationState() {

        // On J-style devices this calls startLiveSteps(false) and skips the navigation check.
        if(PayUtils.isJstyleDevice(this)){
            viewmodel.startLiveSteps(false)
            return
        }
        if (supportFragmentManager.findFragmentById(R.id.mainNavigationFragment) != null) {
            val fragment = (supportFragmentManager.findFragmentById(R.id.mainNavigationFragment) as NavHostFragment)

            if (fragment?.navController != null && fragment.navController.currentDestination != null) {
                LogHelper.d("Navigation", "${fragment.navController.currentDestination!!.id == R.id.fragmentHome}")
                if (active && fragment.navController.currentDestination!!.id == R.id.fragmentHome) {

                }
            }
        }
    }

    /*
        *Start location tracking if it's not already started
         */
    fun startLocationTracking() {
        // The guard prevents registering location tracking twice.
        if(!LocationTrackingClient.getInstance(this).isLocationTrackingIsOn){
            LocationTrackingClient.getInstance(this).registerForLocationTracking()
            LogHelper.d("Location Tracking","Started")
        }
    }


    fun launchAlertWebView(breachValue:Double,breachTimestamp:Long) {
        val intent = Intent(this, ActivityAlertWebViewer::class.java)

        val alertWebDataBean=createAlertWebData(breachTimestamp,breachValue)
        intent.putExtra("AlertWebDataBean", alertWebDataBean)
        intent.putExtra(AppConstants.INTENT_EXTRA_TITLE.value, getString(R.string.seflt_assessment_title))

        var triggerUrl = "https://static.alerts.example/js-interface/index.html"

        val thresholdData = KHAlertPreferenceManager.getInstance(this).getTemperatureThresholdConfig()

        // A config without a triggerUrl keeps the default page.
        if (thresholdData?.triggerUrl != null) {
            triggerUrl = thresholdData.triggerUrl
        }

        // An empty configured URL also falls back to the default, so the viewer always gets a
        // non-empty URL.
        if(AppUtils.isEmpty(triggerUrl))
            triggerUrl = "https://static.alerts.example/js-interface/index.html"

        intent.putExtra(AppConstants.INTENT_EXTRA_URL.value, triggerUrl)

        // The viewer's answer comes back in onActivityResult under REQUEST_CODE_ALERT_WEBVIEW.
        startActivityForResult(intent, REQUEST_CODE_ALERT_WEBVIEW)

    }


    /**
     * Stop location tracking
     */
    fun stopLocationTracking() {
        LocationTrackingClient.getInstance(this).unregisterLocationTracking()

        LogHelper.d("Location Tracking","Stopped")
    }


    /**
     * new FitnessInfo request
     */
    //Sync phone weight ,height and sex to watch
    fun setFitnessInfo() {
        val sessionManager = SessionManager.getInstance(this@ActivityDashboard)
        val profileData: ProfileData = sessionManager.getUserDetails()

        // Height must be an integer string, because parseInt throws on a value like "170.5".
        // Stride is height × 0.413, so a height of "170" gives a stride of 70.21.
        val setFitnessInfoRequest: SetFitnessInfoRequest
        if (TextUtils.isEmpty(profileData.getGender())) {
            // With no gender stored, setMale is never called and the builder keeps whatever sex it
            // has by default.
            setFitnessInfoRequest = SetFitnessInfoRequest.Builder(
                Integer.parseInt(profileData.getHeight()), java.lang.Double.parseDouble(profileData.getWeight())
            )
                .setStride(java.lang.Double.parseDouble(profileData.getHeight()) * .413)
                .builder()
        } else {
            setFitnessInfoRequest = SetFitnessInfoRequest.Builder(
                Integer.parseInt(profileData.getHeight()), java.lang.Double.parseDouble(profileData.getWeight())
            )
                .setStride(java.lang.Double.parseDouble(profileData.getHeight()) * .413)
                .setMale(profileData.getGender().equals(AppConstants.MALE.value, ignoreCase = true))
                .builder()
        }


        BleApiManager.getInstance(this@ActivityDashboard).bleApi.setUserSettings(setFitnessInfoRequest,
        object : SettingsResultListener {
            override fun onSettingsResponse(response: BleBaseResponse) {
                LogHelper.d(logTag, "setFitnessInfoRequest Success")
                // The flag is cleared only after the watch accepts the settings, so a failed write
                // leaves it set.
                SessionManager.getInstance(this@ActivityDashboard).setWriteStepGoalAfterConnection(false)

                LogHelper.d("viewmodelLog Activity Sync Data", viewmodel.toString())
                // Locks on the view model so this sync cannot overlap other code synchronized on
                // the same instance.
                synchronized(viewmodel) {
                    viewmodel.syncData()
                }
            }

            override fun onSettingsError(error: BleBaseError) {

            }

        })


    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Malformed JSON or a missing response ends up in the catch below, so a bad result cannot
        // crash the dashboard.
        try {
            if (requestCode == REQUEST_CODE_ALERT_WEBVIEW) {
                LogHelper.d(
                    "Alert onActivityResult",
                    "Request Code ${requestCode} result Code${resultCode}"
                )

                if (resultCode == Activity.RESULT_OK && data != null) {

                    LogHelper.d(
                        "Alert onActivityResult",
                        "Request Code ${requestCode} result Code${resultCode} data ${data.data}"
                    )

                    if (data.hasExtra(EXTRA_API_RESPONSE)) {
                        val apiResponse: String? = data.getStringExtra(EXTRA_API_RESPONSE)
                        // A null response string makes fromJson return null, and the !! below then
                        // throws into the catch, so nothing is saved.
                        val activityHealthStatus = Gson().fromJson<SGetHealthStatusRes>(apiResponse,SGetHealthStatusRes::class.java)

                        KHAlertPreferenceManager.getInstance(this).saveHealthStatusInfo(
                            ThesholdFormatter.getHealthStatusObjectFrom(activityHealthStatus!!))

                        // The location breach config is optional and is saved only when the
                        // response carries one.
                        if(ThesholdFormatter.getLocationConfigObjectFrom(activityHealthStatus)!=null){
                            KHLocationPreferenceManager.getInstance(this).saveLocationBreacHConfig(ThesholdFormatter.getLocationConfigObjectFrom(activityHealthStatus)!!)
                        }

                    }
                    if (data.hasExtra(EXTRA_IS_USER_FLAGGED)) {
                            var isUserFlagged:Boolean=data.getBooleanExtra(EXTRA_IS_USER_FLAGGED,false)

                            // The flagged state is applied only when the viewer explicitly
                            // returned the extra. Without it, neither handler runs.
                            if(!isUserFlagged){
                                onTemperatureNormal()
                            }else{
                                onTemperatureFlagged()
                            }
                     }

                }

            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dashboard)
        val preferenceManager = PreferenceManager(this)
        preferenceManager.setConnectedDeviceMacAddress(BleApiManager.getInstance(this).bleApi.macAddress)
        locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
        CoveEventBusManager.getInstance().eventBus.register(this)

        // A still-running workout service reopens the session screen, always as an outdoor run
        // whatever mode was recorded.
        if (isWorkoutServiceRunning()) {
            val startActivityIntent = Intent(this, ActivityWorkoutSession::class.java)
            startActivityIntent.putExtra("activity_mode", ActivityMode.RUN)
            startActivityIntent.putExtra("indoor_outdoor", IndoorOutdoor.OUTDOOR)
            startActivity(startActivityIntent)
        }
        // If the activity was opened with a breach, it goes straight to the alert viewer. A
        // missing timestamp becomes 0. This runs before viewmodel is assigned, so
        // launchAlertWebView must not touch it.
        if(intent.hasExtra("breachValue")){
            launchAlertWebView(intent.getDoubleExtra("breachValue",0.0),intent.getLongExtra("breachTimestamp",0))
        }

        // Everything below may use viewmodel. Reading it earlier throws, because it is lateinit.
        viewmodel = ViewModelProviders.of(this).get(ViewModelActivityDashboard::class.java)
        // Listeners are attached before the server calls below, so those calls can report back to
        // this activity.
        viewmodel.mListener = this
        viewmodel.setViewModelListener(this)
        viewmodel.getConfigUrlsFromServer()

        getHealthStatus()

        viewmodel.updateRegistrationToServer()

        viewmodel.saveSPO2DataToServer()

        setupNavigation(intent)

        bluetoothAdapter =
            (getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).getAdapter()

        // When the watch is not connected, the BLE service is restarted and the live data instance
        // is fetched again.
        if (BleApiManager.getInstance(this).bleApi.connectionStatus == ConnectionStatus.CONNECTED) {
            LogHelper.d(logTag, "connect state${ConnectionStatus.CONNECTED}")
        } else {
            BleApiManager.getInstance(this).bleApi.restartService()
            LogHelper.d(logTag, "connect state${BleApiManager.getInstance(this).bleApi.connectionStatus}")
            viewmodel.fetchLiveDataInstance()
        }

        viewmodel.registerConnectionStatus(this, this)
        checkAppUpgradeApi()


        // The setting holds the enabled notification listener components. The service is
        // reconnected only when this app's package appears among them.
        if (android.provider.Settings.Secure.getString(contentResolver, "enabled_notification_listeners") != null) {
            val s = android.provider.Settings.Secure.getString(contentResolver, "enabled_notification_listeners")
            if (s?.contains(applicationContext.packageName)!!)
                tryReconnectService()
        }
        if (!bluetoothAdapter.isEnabled()) {
           showOpenBluetoothSettingsDialog()
        }
        // Any non-blank battery update shows the same generic low-battery toast. The update's text
        // itself is not displayed.
        viewmodel.batteryUpdate.observe(this, Observer {
            if (!it.isNullOrBlank()) {
                Toast.makeText(this, getString(R.string.low_battery), Toast.LENGTH_LONG).show()
            }
        })

        // firebase log
        val analyticsLog = AnalyticsLog()

        analyticsLog.eventName = FirebaseEventParams.EventName.KH_OPEN.value
        analyticsLog.setScreenName(FirebaseEventParams.ScreenName.MAIN_HOME_DASHBOARD.value)
        analyticsLog.setPreviousScreenName(FirebaseConstants.PREVIOUS_SCREEN_NAME.value)

        CoveAnalyticsManager.getInstance().logEvent(analyticsLog)

        //Assigning previous screen value
        FirebaseConstants.PREVIOUS_SCREEN_NAME.setValue(FirebaseEventParams.ScreenName.MAIN_HOME_DASHBOARD.value)

        // Contact tracing runs only on watches that support social distancing. Its event bus is
        // registered before advertising is started or stopped to match the saved preference.
        if (BleApiManager.getInstance(this).bleApi.deviceSupportedFeatures.isAppSocialDistanceFeatureSupported) {
            // social distance enabling
            ContactTracingHelper.getInstance(this).registerEventBus()

            if (com.renvaria.contacttracing.utils.PreferenceManager.getInstance(this).isSocialDistanceEnable())
            {
                ContactTracingHelper.getInstance(this).startAdvertisingAndScanning(applicationContext)
            } else {
                ContactTracingHelper.getInstance(this).stopAdvertisingAndScanning(applicationContext)
            }
        }
    }

}
