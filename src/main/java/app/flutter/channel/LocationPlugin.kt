/*
 * Serves a Flutter method channel that answers "requestLocation" in three steps: it asks the
 * attached Activity for location and phone-state permissions, asks the LocationService from
 * ServiceLocator for a fix, and replies with a map of coordinates and place names. The activity
 * field is set by the attach and reattach callbacks and cleared by both detach callbacks, and a
 * call that arrives while it is null fails at once with code "-101". Both permission outcomes go
 * on to locate, so the permission result never blocks the lookup. The MethodChannel.Result passes
 * from onMethodCall through the permission callback into LocationCallback, which completes it.
 */
package app.flutter.channel

import android.Manifest
import android.app.Activity
import app.core.locator.ServiceLocator
import app.location.LocationInfo
import app.location.LocationListener
import app.location.LocationService
import app.permission.PermissionCallback
import app.permission.PermissionRequest
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.slf4j.LoggerFactory

class LocationPlugin : BasePlugin() {
    private val logger = LoggerFactory.getLogger("LbsPlugin")

    override fun getChannelName(): String {
        return "flutter_base/lbs_plugin"
    }

    /**
     * Only "requestLocation" is handled; any other method name is answered with notImplemented.
     */
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        if (logger.isInfoEnabled) logger.info("${call.method} call")
        when (call.method) {
            "requestLocation" -> {
                requestPermissionsAndLocate(call, result)
            }
            else -> result.notImplemented()
        }
    }

    /**
     * The current host Activity, or null when no Activity is attached. requestPermissionsAndLocate
     * checks it before it requests any permission.
     */
    var activity: Activity? = null

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        super.onAttachedToActivity(binding)
        activity = binding.activity
    }

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        super.onReattachedToActivityForConfigChanges(binding)
        activity = binding.activity
    }

    /**
     * Cleared during a configuration change so the old Activity is not used until
     * onReattachedToActivityForConfigChanges supplies the new one.
     */
    override fun onDetachedFromActivityForConfigChanges() {
        super.onDetachedFromActivityForConfigChanges()
        activity = null
    }

    override fun onDetachedFromActivity() {
        super.onDetachedFromActivity()
        activity = null
    }

    private fun requestPermissionsAndLocate(call: MethodCall, result: MethodChannel.Result) {
        if (activity == null) {
            if (logger.isInfoEnabled) logger.info("activity not attach, not expected...")
            // The error code is the string "-101", and no permission request or location lookup
            // follows.
            result.error((-101).toString(), "activity not attach...", null)
        } else {
            val permissionRequest =
                PermissionRequest()
            val permissions = arrayOf(
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_PHONE_STATE
            )
            permissionRequest.setPermissions(permissions)
            // Request code 101 is passed along, but neither callback below uses the requestCode it
            // receives.
            permissionRequest.setRequestCode(101)
            // The location is requested whether or not the permissions were granted
            permissionRequest.setCallback(object : PermissionCallback {
                override fun onAllGranted(grantPermissions: Array<out String>, requestCode: Int) {
                    if (logger.isInfoEnabled) logger.info("onPermissionGranted")
                    locate(call, result)
                }

                override fun onDenied(deniedPermissions: List<String>, requestCode: Int) {
                    if (logger.isInfoEnabled) logger.info("onPermissionDenied, grantPermissions {}", deniedPermissions)
                    locate(call, result)
                }
            })
            permissionRequest.request(activity!!)
        }
    }


    private fun locate(call: MethodCall, result: MethodChannel.Result) {
        // call.arguments must be a String holding a whole number, such as "100", which becomes
        // 100L for the accuracy. Any other argument type throws ClassCastException, and a
        // non-numeric string throws NumberFormatException from toLong.
        val expectAccuracy = call.arguments as String
        ServiceLocator.get(LocationService::class.java)
                .requestLocation(LocationCallback(result), expectAccuracy.toLong())
    }

    /**
     * Wraps the channel Result so that the location SDK's outcome is turned into a channel reply.
     */
    private class LocationCallback(private val result: MethodChannel.Result) : LocationListener {
        override fun onFailure(info: LocationInfo) {
            // Replies with code "-102"; the fields of the failed LocationInfo are not sent back.
            result.error((-102).toString(), "sdk fail...", null)
        }

        override fun onSuccess(info: LocationInfo) {
            // The map has the keys lng, lat, city, province and nation, and its values may be null
            // because the map holds Any?.
            val map = mutableMapOf<String, Any?>()
            map.put("lng", info.longitude)
            map.put("lat", info.latitude)
            map.put("city", info.city)
            map.put("province", info.province)
            map.put("nation", info.nation)
            result.success(map)
        }
    }
}
