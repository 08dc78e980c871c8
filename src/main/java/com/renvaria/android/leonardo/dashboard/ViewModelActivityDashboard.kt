package com.renvaria.android.leonardo.dashboard

import android.Manifest
import android.app.Application
import android.content.Context
import android.os.Looper
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.viewModelScope
import com.renvaria.android.activitymodes.database.entities.EntityWorkoutSession
import com.renvaria.android.activitymodes.database.entities.EntityWorkoutSessionSegment
import com.renvaria.android.activitymodes.database.entities.RunSample
import com.renvaria.android.activitymodes.database.entities.SampleData
import com.renvaria.android.activitymodes.database.entities.WalkSample
import com.renvaria.android.activitymodes.database.entities.WorkoutSample
import com.renvaria.android.activitymodes.repository.WorkoutSessionRepository
import com.renvaria.android.activitymodes.utils.ActivityMode
import com.renvaria.android.bleabstract.api.BleApiManager
import com.renvaria.android.bleabstract.listeners.DataResultListener
import com.renvaria.android.bleabstract.listeners.SettingsResultListener
import com.renvaria.android.bleabstract.models.BleCommand
import com.renvaria.android.bleabstract.models.ConnectionStatus
import com.renvaria.android.bleabstract.request.BatteryLevelRequest
import com.renvaria.android.bleabstract.request.BleBaseRequest
import com.renvaria.android.bleabstract.request.HeartRateDataRequest
import com.renvaria.android.bleabstract.request.LiveStepsControlRequest
import com.renvaria.android.bleabstract.request.SleepDataRequest
import com.renvaria.android.bleabstract.request.SportModeRequest
import com.renvaria.android.bleabstract.request.StepsDataRequest
import com.renvaria.android.bleabstract.response.ActivityModeSummaryResponse
import com.renvaria.android.bleabstract.response.BatteryLevelResponse
import com.renvaria.android.bleabstract.response.BleBaseError
import com.renvaria.android.bleabstract.response.BleBaseResponse
import com.renvaria.android.bleabstract.response.HeartRateResponse
import com.renvaria.android.bleabstract.response.SleepResponse
import com.renvaria.android.bleabstract.response.StepsResponse
import com.renvaria.android.leonardo.enum_.PermissionType
import com.renvaria.android.leonardo.listener.PermissionListener
import com.renvaria.android.leonardo.listener.checkAndReport
import com.renvaria.android.leonardo.listener.ViewModelListener
import com.renvaria.covedb.CoveAppDatabase
import com.renvaria.covedb.heartrate.EntityDailyHeartRateData
import com.renvaria.covedb.heartrate.EntityHourlyHeartRateData
import com.renvaria.covedb.sleep.entities.EntityDailySleep
import com.renvaria.covedb.sleep.entities.EntityHourlySleep
import com.renvaria.covedb.walk.entities.DailyWalkData
import com.renvaria.khjstyledb.heartrate.model.SessionHR
import com.renvaria.khjstyledb.walk.model.SessionSteps
import com.renvaria.utils.utility.LogHelper
import kotlinx.coroutines.launch
import java.text.SimpleDateFormat
import java.util.Calendar
import android.os.Handler
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.renvaria.android.bleabstract.request.SetFitnessInfoRequest
import com.renvaria.android.leonardo.dashboard.health.listeners.ContractUpdateHrBpHealthTextListener
import com.renvaria.android.leonardo.utils.AppConstants
import com.renvaria.android.timex.R
import com.renvaria.covedb.sleep.model.SleepDataModelForLastNight
import com.renvaria.covepreferences.SessionManager
import com.renvaria.covepreferences.data.ProfileData
import com.renvaria.repository.heartrate.HeartRateRepository
import com.renvaria.repository.sleep.SleepRepository
import java.util.Locale
import java.util.Date
import com.renvaria.android.bleabstract.response.LiveStepsData
import com.renvaria.android.bleabstract.response.TemperatureResponse
import com.renvaria.android.khalert.KHAlertManager
import com.renvaria.android.khalert.preference.KHAlertPreferenceManager
import com.renvaria.covedb.temperature.entity.HourlyTemperature
import com.renvaria.covepreferences.UserDataManager
import com.renvaria.covepreferences.data.StepsDataModel
import com.renvaria.repository.temperature.TemperatureRepository
import com.renvaria.utils.utility.AppUtils
import android.os.Build
import com.renvaria.contacttracing.ContactTracingHelper
import com.renvaria.coveaccess.CoveApi
import com.renvaria.coveaccess.CoveApiListener
import com.renvaria.coveaccess.fitness.model.ActivityRes
import com.renvaria.coveaccess.model.CoveApiErrorModel
import com.renvaria.coveaccess.model.server.SRegistrationReq
import com.renvaria.coveaccess.model.server.SRegistrationRes
import com.renvaria.coveaccess.model.server.SSaveSpo2DataReq
import com.renvaria.coveaccess.model.server.SUserConfigRes
import com.renvaria.coveaccess.utils.CoveCallback
import com.renvaria.repository.manualdata.ManualDataRepository

/**
 * The dashboard's view model, shared with its tabs: the band sync (steps, heart rate, sleep and
 * temperature history of the last week stored in the database, the KH alert analysis, the battery
 * level, then the band's sports history stored as workout sessions), its state, and the live-steps
 * and GPS-run commands relayed to the band.
 */
class ViewModelActivityDashboard(application: Application) : AndroidViewModel(application) {

    val TAG: String = ViewModelActivityDashboard::class.java.simpleName
    val mContext: Context = application.applicationContext

    /** The screen that runs permission checks for this model (the storage check of "share"). */
    var mListener: PermissionListener? = null
    private var viewModelListener: ViewModelListener? = null

    val syncStateLiveData = MutableLiveData<SyncState>(SyncState.IDLE)

    /** Non-blank (the level in percent) when the band's battery is low after a sync. */
    val batteryUpdate = MutableLiveData<String>()

    /** The highest reading and the time of a KH alert the sync raised (the dashboard's breach sheet). */
    val breachAlert = MutableLiveData<Pair<Double, Long>>()

    fun setViewModelListener(listener: ViewModelListener) {
        viewModelListener = listener
    }

    private fun bleApi() = BleApiManager.getInstance(mContext).bleApi

    private fun setSyncState(state: SyncState) {
        if (Looper.myLooper() == Looper.getMainLooper()) syncStateLiveData.value = state
        else syncStateLiveData.postValue(state)
    }

    fun registerConnectionStatus(owner: LifecycleOwner, observer: Observer<ConnectionStatus>) {
        bleApi().registerConnectionStatus().observe(owner, observer)
    }

    private var liveSteps: LiveData<LiveStepsData>? = null
    private val liveStepsObserver = Observer<LiveStepsData?> { live ->
        if (live != null) saveTodaysSteps(live.liveSteps, live.calories, live.meters.toDouble())
    }

    /** Subscribes again to the live data of the (restarted) band service; live steps keep today's steps current. */
    fun fetchLiveDataInstance() {
        liveSteps?.removeObserver(liveStepsObserver)
        liveSteps = bleApi().registerLiveStepsData()?.also { it.observeForever(liveStepsObserver) }
        bleApi().registerLiveHealthData()
    }

    override fun onCleared() {
        liveSteps?.removeObserver(liveStepsObserver)
    }

    /** Today's steps of the band, as the health summary and the steps day view read them. */
    private fun saveTodaysSteps(steps: Int, calories: Double, meters: Double) {
        val now = Calendar.getInstance()
        UserDataManager.getInstance(mContext).saveLiveStepsData(now, bleApi().macAddress,
            StepsDataModel(now.timeInMillis, steps, calories, meters))
    }

    /**
     * Reads the history stored on the band, one request after the other. Runs only when no sync is
     * going on and the band is connected; a failing request ends the sync with onDataFailure.
     */
    fun syncData() {
        if (syncStateLiveData.value == SyncState.SYNINCING) return
        if (bleApi().connectionStatus != ConnectionStatus.CONNECTED) {
            viewModelListener?.onDataFailure("Band not connected")
            return
        }
        setSyncState(SyncState.SYNINCING)
        val end = Calendar.getInstance().time
        val start = Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, -7) }.time
        val requests: MutableList<BleBaseRequest> = mutableListOf(
            StepsDataRequest(), HeartRateDataRequest(start, end), SleepDataRequest(start, end)
        )
        if (bleApi().deviceSupportedFeatures.isTemparatureHistorySupported) {
            requests += BleBaseRequest(BleCommand.GET_TEMPERATURE_DATA)
        }
        runSyncRequests(requests, 0)
    }

    private fun runSyncRequests(requests: List<BleBaseRequest>, index: Int) {
        if (index >= requests.size) {
            viewModelScope.launch {
                analyzeBreaches()
                if (bleApi().deviceSupportedFeatures.isBatteryLevelRequestSupported) readBatteryLevel()
                else syncSportsHistory()
            }
            return
        }
        bleApi().getData(requests[index], object : DataResultListener {
            override fun onDataResponse(response: BleBaseResponse) {
                LogHelper.d(TAG, "synced ${requests[index].javaClass.simpleName}")
                // A history comes as one response per day; the next request waits for the last.
                if (saveSyncedData(response.responseData)) runSyncRequests(requests, index + 1)
            }

            override fun onDataError(error: BleBaseError) {
                setSyncState(SyncState.IDLE)
                viewModelListener?.onDataFailure(error.toString())
            }
        })
    }

    private fun readBatteryLevel() {
        bleApi().getData(BatteryLevelRequest(), object : DataResultListener {
            override fun onDataResponse(response: BleBaseResponse) {
                val level = (response.responseData as? BatteryLevelResponse)?.batteryLevel
                if (level != null && level < LOW_BATTERY_LEVEL) batteryUpdate.postValue(level.toString())
                syncSportsHistory()
            }

            override fun onDataError(error: BleBaseError) {
                syncSportsHistory()
            }
        })
    }

    /** The stored hours of the band against the KH alert's thresholds; an alert posts the highest reading. */
    private suspend fun analyzeBreaches() {
        val mac = bleApi().macAddress
        val prefs = KHAlertPreferenceManager.getInstance(mContext)
        prefs.serialNo = mac
        val result = KHAlertManager.getInstance(mContext).analyze() ?: return
        if (!result.isAlertRequeried) return
        val hottest = TemperatureRepository.getInstance(mContext)
            .getHourlyTemperatureDataFrom(AppUtils.formatDate(Date(prefs.lastAlertedTimeStamp), "yyyy-MM-dd HH:00:00"), mac)
            .flatMap { it.codevalue.orEmpty() }.filterNotNull().maxOrNull() ?: 0.0
        val now = System.currentTimeMillis()
        prefs.lastAlertedTimeStamp = now
        breachAlert.value = Pair(hottest, now)
    }

    /** The sessions the band recorded in its sport modes; the last one ends the sync. */
    private fun syncSportsHistory() {
        bleApi().getData(BleBaseRequest(BleCommand.GET_RUN_DATA), object : DataResultListener {
            override fun onDataResponse(response: BleBaseResponse) {
                viewModelScope.launch { processSportsHistory(response) }
            }

            // Bands without a sports history, or with none recorded, refuse the request.
            override fun onDataError(error: BleBaseError) {
                notifySyncComplete()
            }
        })
    }

    /** Stores a synced day in the database; true when it is the last of its history. */
    private fun saveSyncedData(data: Any?): Boolean {
        val db = CoveAppDatabase.getAppDatabase(mContext)
        when (data) {
            is StepsResponse -> {
                val day = data.stepsDayData ?: return data.complete
                if (day.getmDate() == dateOf(Calendar.getInstance())) {
                    saveTodaysSteps(day.getmSteps(), day.getmCalories(),
                        if (data.isDistanceIsInMetresFromBand) day.getmDistance() else day.getmDistance() * 1000)
                }
                db.daoWalk().insertDaily(DailyWalkData().apply {
                    macAddress = day.getmMacAddress()
                    mDate = day.getmDate()
                    value = day.getmSteps()
                    calories = day.getmCalories()
                    meters = (if (data.isDistanceIsInMetresFromBand) day.getmDistance() else day.getmDistance() * 1000).toInt()
                })
                db.daoWalk().insertHourly(day.timeLogBean?.logBeans.orEmpty().map { hour ->
                    com.renvaria.covedb.walk.entities.HourlyWalkData().apply {
                        macAddress = day.getmMacAddress()
                        mDate = hour.date
                        startTime = hour.startHour.substring(0, 5)
                        steps = hour.stepsPerHour
                        calories = hour.caloriesPerHour
                        meters = (if (data.isDistanceIsInMetresFromBand) hour.getmistancePerHour() else hour.getmistancePerHour() * 1000).toInt()
                    }
                })
                return data.complete
            }
            is HeartRateResponse -> {
                val day = data.heartRateData ?: return data.isComplete
                db.daoHeartRate().insertHourly(day.timeLogBean?.logBeans.orEmpty().map { hour ->
                    EntityHourlyHeartRateData().apply {
                        macAddress = day.getmMacAddress()
                        date = hour.date
                        startTime = hour.startHour.substring(0, 5)
                        codedValues = hour.getmMinuteWiseData()
                    }
                })
                db.daoHeartRate().insertDaily(EntityDailyHeartRateData().apply {
                    macAddress = day.getmMacAddress()
                    date = day.getmDate()
                    avgHr = day.avgHeartRate
                    maxHr = day.maxHeartRate
                    minHr = day.minHeartRate
                })
                return data.isComplete
            }
            is SleepResponse -> {
                val day = data.sleepDayData ?: return data.isComplete
                // A band that keeps only the night's totals (the G215) sends no per-minute hours.
                if (day.timeLogBean?.logBeans.isNullOrEmpty()) db.daoSleep().insertDaily(EntityDailySleep().apply {
                    macAddress = day.getmMacAddress()
                    date = day.getmDate()
                    totalSleep = day.getmTotalSleep()
                    deepSleep = day.getmDeepSleep()
                    lightSleep = day.getmLightSleep()
                    awake = day.getmAwakeTime()
                })
                db.daoSleep().insert(day.timeLogBean?.logBeans.orEmpty().map { hour ->
                    EntityHourlySleep().apply {
                        macAddress = day.getmMacAddress()
                        date = hour.date
                        startTime = hour.startHour
                        codevalue = hour.getmMinuteWiseData()
                    }
                })
                return data.isComplete
            }
            is TemperatureResponse -> {
                val day = data.temperatureData ?: return data.isComplete
                TemperatureRepository.getInstance(mContext).saveHourlyTemperatureData(day.timeLogBean?.logBeans.orEmpty().map { hour ->
                    HourlyTemperature().apply {
                        macAddress = day.getmMacAddress()
                        mDate = hour.date
                        startTime = hour.startHour
                        codevalue = hour.getmMinuteWiseData()
                    }
                })
                return data.isComplete
            }
        }
        return true
    }

    /** A workout session of the band's sport-mode record, sent to the server later. */
    fun buildSession(response: ActivityModeSummaryResponse): EntityWorkoutSession {
        val session = EntityWorkoutSession()
        session.session_id = response.sessionID ?: "${response.macAddress}_${response.startDateTime}"
        session.client_ref_id = session.session_id
        session.serialNo = response.macAddress ?: bleApi().macAddress
        session.session_date = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(response.startDateTime)
        session.start_time = response.startDateTime
        session.end_time = response.endDateTime
        session.activity_type = response.activityMode
        session.session_duration = response.activityDuration
        session.total_steps = response.totalSteps
        session.total_calories = response.totalCalories.toInt()
        // The band counts km; the session keeps centimetres.
        session.total_distance = Math.round(response.totalDistance * 100000).toInt()
        session.avg_hr = response.heartRate
        session.pace = response.paceInSeconds.toFloat()
        return session
    }

    /** The session's only segment, named by its start in seconds. */
    fun buildSessionSegment(session: EntityWorkoutSession, segmentId: String) =
        EntityWorkoutSessionSegment().apply {
            session_id = session.session_id
            segment_id = segmentId
        }

    /** One sample per time stamp the band sent steps or a heart rate for, in the mode's table. */
    suspend fun insertSessionSamples(
        activityMode: ActivityMode, steps: ArrayList<SessionSteps>, heartRates: ArrayList<SessionHR>,
        sessionId: String, segmentId: String
    ) {
        val stepsAt = steps.associate { it.timeStamp to it.steps }
        val hrAt = heartRates.associate { it.timeStamp to it.heartRate }
        val times = (stepsAt.keys + hrAt.keys).sorted()
        fun data(time: Long) = SampleData().apply { timeStamp = time; hr_value = hrAt[time] ?: 0 }
        val repository = WorkoutSessionRepository.getInstance(mContext)
        when (activityMode) {
            ActivityMode.WALK -> repository.insertWalkSampleList(ArrayList(times.map { time ->
                WalkSample().apply { sess_id = sessionId; seg_id = segmentId; sampleData = data(time); stepCount = stepsAt[time] ?: 0 }
            }))
            ActivityMode.RUN -> repository.insertRunSampleList(ArrayList(times.map { time ->
                RunSample().apply { sess_id = sessionId; seg_id = segmentId; sampleData = data(time); stepCount = stepsAt[time] ?: 0 }
            }))
            else -> repository.insertWorkoutSampleList(ArrayList(times.map { time ->
                WorkoutSample().apply { sess_id = sessionId; seg_id = segmentId; sampleData = data(time); stepCount = stepsAt[time] ?: 0 }
            }))
        }
    }

    fun notifySyncComplete() {
        setSyncState(SyncState.IDLE)
        viewModelListener?.onSuccess()
    }

    fun startLiveSteps(enable: Boolean) {
        sendSetting(LiveStepsControlRequest.Builder(enable).build())
    }

    /** Puts the band in the sport mode of the activity and turns live steps on. */
    fun startLiveStepsGpsRunWithActivityModeCommand(activityMode: ActivityMode) {
        val request = SportModeRequest.Builder().setIsIndoor(false).setModes(
            activityMode == ActivityMode.WALK, activityMode == ActivityMode.RUN,
            activityMode == ActivityMode.CYCLE, false, activityMode == ActivityMode.HIKING
        ).build()
        sendSetting(request)
        startLiveSteps(true)
    }

    fun pauseLiveStepsGpsRunWithActivityModeCommand() = startLiveSteps(false)

    fun resumeLiveStepsGpsRunWithActivityModeCommand() = startLiveSteps(true)

    fun stopLiveStepsGpsRunWithActivityModeCommand() = startLiveSteps(false)

    private fun sendSetting(request: BleBaseRequest) {
        bleApi().setUserSettings(request, object : SettingsResultListener {
            override fun onSettingsResponse(response: BleBaseResponse) {}

            override fun onSettingsError(error: BleBaseError) {
                LogHelper.d(TAG, "setting failed: $error")
            }
        })
    }

    /** Asks the screen for the storage permission; granted goes straight to onPermissionSuccess. */
    fun checkStoragePermission() {
        val listener = mListener ?: return
        listener.checkAndReport(Manifest.permission.WRITE_EXTERNAL_STORAGE, PermissionType.STORAGE)
    }

    /* Server jobs of the dashboard start. */

    /** Fetches the user's configuration and stores the plan's web pages, its history count and the telemedicine credentials. */
    fun getConfigUrlsFromServer() {
        CoveApi.getService().getUserConfiguration(CoveApi.getCustomHeaders()).enqueue(CoveCallback(
            object : CoveApiListener<SUserConfigRes, CoveApiErrorModel> {
                override fun onSuccess(res: SUserConfigRes?) {
                    val data = res?.data ?: return
                    val userData = UserDataManager.getInstance(mContext)
                    data.planConfigUrls?.let { userData.savePlanConfigUrlsToPref(it) }
                    data.docOnlineCredentials?.let { userData.saveDocOnlineCredentials(it) }
                    SessionManager.getInstance(mContext).setPlanHistoryCount(data.planHistoryCount)
                }

                override fun onError(error: CoveApiErrorModel?) = LogHelper.d(TAG, "configuration: ${error?.message}")
            }) { arrayOf(it.status, it.message) })
    }

    /** Registers this phone and its band; stores the user device id and the app tracker id of the reply. */
    fun updateRegistrationToServer() {
        val appVersion = try {
            mContext.packageManager.getPackageInfo(mContext.packageName, 0).versionName
        } catch (e: Exception) {
            null
        }
        val request = SRegistrationReq(Build.MODEL, Build.VERSION.RELEASE, appVersion,
            SessionManager.getInstance(mContext).deviceType, healthMac())
        CoveApi.getService().updateRegistration(CoveApi.getCustomHeaders(), request).enqueue(CoveCallback(
            object : CoveApiListener<SRegistrationRes, CoveApiErrorModel> {
                override fun onSuccess(res: SRegistrationRes?) {
                    val data = res?.data ?: return
                    data.userDeviceId?.let { com.renvaria.coveaccess.prefs.PreferenceManager.getInstance().userDeviceID = it }
                    data.appTrackerId?.let { ContactTracingHelper.getInstance(mContext).saveAppTrackerId(it) }
                }

                override fun onError(error: CoveApiErrorModel?) = LogHelper.d(TAG, "registration: ${error?.message}")
            }) { arrayOf(it.status, it.message) })
    }

    /** Uploads the SpO2 readings not sent yet and marks them sent once the server has them. */
    fun saveSPO2DataToServer() {
        val repository = ManualDataRepository.getInstance(mContext)
        val readings = repository.unsentSpo2Data
        if (readings.isEmpty()) return
        val request = SSaveSpo2DataReq()
        request.setFitnessData(ArrayList(readings.map {
            SSaveSpo2DataReq.Spo2DataBean(AppUtils.formatDateUTC(Date(it.timeStamp), "yyyy-MM-dd'T'HH:mm:ss"),
                it.spo2, it.macAddress, it.isLevelInterpretation)
        }))
        CoveApi.getService().postSpo2DataToServer(CoveApi.getCustomHeaders(), request).enqueue(CoveCallback(
            object : CoveApiListener<ActivityRes, CoveApiErrorModel> {
                override fun onSuccess(res: ActivityRes?) = repository.markSpo2DataSent(readings.map { it.id })

                override fun onError(error: CoveApiErrorModel?) = LogHelper.d(TAG, "SpO2 upload: ${error?.message}")
            }) { arrayOf(it.status, it.message) })
    }

    /* Health summary (FragmentHealth): its day's records from the repositories, and the weight picker. */

    private var hrBpHealthTextListener: ContractUpdateHrBpHealthTextListener? = null
    private var healthLifecycleOwner: LifecycleOwner? = null
    private val mainHandler = Handler(Looper.getMainLooper())

    fun setContractUpdateHrBpHealthTextListener(listener: ContractUpdateHrBpHealthTextListener) {
        hrBpHealthTextListener = listener
    }

    /** The summary's owner; the listener is dropped when it is destroyed (this model outlives it). */
    fun setMLifecycleOwner(owner: LifecycleOwner) {
        healthLifecycleOwner = owner
        owner.lifecycle.addObserver(object : LifecycleEventObserver {
            override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                if (event == Lifecycle.Event.ON_DESTROY && healthLifecycleOwner === source) {
                    healthLifecycleOwner = null
                    hrBpHealthTextListener = null
                }
            }
        })
    }

    private fun healthMac(): String? = try {
        bleApi()?.macAddress
    } catch (e: Exception) {
        null
    }

    private fun dateOf(day: Calendar): String {
        val format = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)
        format.timeZone = day.timeZone
        return format.format(day.time)
    }

    /** Last night's sleep hours (the night ending today) of the paired band; null without a band. */
    val dailySleepLiveData: LiveData<List<SleepDataModelForLastNight>>?
        get() = healthMac()?.let {
            SleepRepository.getInstance(mContext).getHourlyDataWithoutFlowValidator(Calendar.getInstance(), it)
        }

    /** Last night's sleep totals of a paired band that keeps no per-minute codes; null without. */
    val lastNightTotals: EntityDailySleep?
        get() = healthMac()?.let { SleepRepository.getInstance(mContext).getNightTotals(Calendar.getInstance(), it) }

    /** Hands the listener that day's stored blood pressure summary (or null). */
    fun loadBpData(day: Calendar) {
        val mac = healthMac()
        val daily = if (mac == null) null
        else CoveAppDatabase.getAppDatabase(mContext).daoBp().getDaily(dateOf(day), mac)
        hrBpHealthTextListener?.updateDailyLevelBpData(daily)
    }

    /** Hands the listener that day's stored heart-rate summary (or null). */
    fun loadHrData(day: Calendar) {
        val mac = healthMac()
        val daily = if (mac == null) null
        else CoveAppDatabase.getAppDatabase(mContext).daoHeartRate().getDaily(dateOf(day), mac)
        hrBpHealthTextListener?.updateDailyLevelHrData(daily)
    }

    /** The latest hour of that day holding a heart-rate reading (value null when none). */
    fun getHRLastDataInstance(day: Calendar): LiveData<EntityHourlyHeartRateData>? {
        val mac = healthMac() ?: return null
        val date = dateOf(day)
        val latest = HeartRateRepository.getInstance(mContext)
            .getHourlyHeartRateDataFrom("$date 00:00:00", mac)
            .lastOrNull { hour -> hour.date == date && hour.codedValues?.any { it != null && it > 0 } == true }
        return MutableLiveData<EntityHourlyHeartRateData>(latest)
    }

    /** The text of an SpO2 level reading (0-100 in thirds, as the SpO2 chart labels them). */
    fun getSpo2Level(value: Float): String = mContext.getString(
        when {
            value < SPO2_LOW_LEVEL -> R.string.very_low
            value < SPO2_NORMAL_LEVEL -> R.string.low
            else -> R.string.normal
        }
    )

    /**
     * Writes the profile's height with the picked weight (kg) to the band; once the band accepts,
     * the weight is saved to the profile. The listener hears true then, false when it is refused.
     */
    fun updateHeightWeightToBand(weight: String) {
        val sessionManager = SessionManager.getInstance(mContext)
        val profile: ProfileData = sessionManager.userDetails
        val request = try {
            val height = profile.height.toDouble()
            val builder = SetFitnessInfoRequest.Builder(height.toInt(), weight.toDouble())
                .setStride(height * STRIDE_PER_HEIGHT)
            if (!profile.gender.isNullOrEmpty()) {
                builder.setMale(profile.gender.equals(AppConstants.MALE.value, ignoreCase = true))
            }
            builder.builder()
        } catch (e: Exception) {
            LogHelper.d(TAG, "height/weight not numbers: ${profile.height}/$weight")
            hrBpHealthTextListener?.onFitnessHeightWeightUpdate(false)
            return
        }
        bleApi().setUserSettings(request, object : SettingsResultListener {
            override fun onSettingsResponse(response: BleBaseResponse) {
                profile.weight = weight
                sessionManager.saveUserDetails(profile)
                mainHandler.post { hrBpHealthTextListener?.onFitnessHeightWeightUpdate(true) }
            }

            override fun onSettingsError(error: BleBaseError) {
                LogHelper.d(TAG, "height/weight not written: $error")
                mainHandler.post { hrBpHealthTextListener?.onFitnessHeightWeightUpdate(false) }
            }
        })
    }

    companion object {
        const val LOW_BATTERY_LEVEL = 25
        const val SPO2_LOW_LEVEL = 33.4f
        const val SPO2_NORMAL_LEVEL = 66.7f
        /** Stride (cm) per cm of height, as ActivityDashboard.setFitnessInfo writes it. */
        const val STRIDE_PER_HEIGHT = .413
    }
}
