package unnamed

import android.app.Application

/** Application base of GenericBandApplication. */
open class CameraXBasic : Application()
