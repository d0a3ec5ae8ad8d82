/*
 * Serves a Flutter method channel with two methods. "report" copies a map argument into a
 * BeaconTask and sends it, and "getQimei" replies with the value of BeaconUtils.getQimei2(). Any
 * other method gets notImplemented.
 */
package app.flutter.channel

import app.beacon.BeaconTask
import app.beacon.BeaconUtils
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.slf4j.LoggerFactory

class ReportPlugin : BasePlugin() {
    private val logger = LoggerFactory.getLogger("ReportPlugin")
    override fun getChannelName(): String {
        return "flutter_base/report_plugin"
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        if (call.method == "report") {
            handleReport(call, result)
        } else if (call.method == "getQimei") {
            result.success(BeaconUtils.getQimei2());
        } else {
            result.notImplemented()
        }
    }

    /**
     * Each key and value is turned into a string with toString, so a null value is sent as "null".
     * success(null) is sent right after send() returns. A non-map argument gets error "-1001" and
     * no task is sent.
     */
    private fun handleReport(call: MethodCall, result: MethodChannel.Result) {
        val beaconTask = BeaconTask()
        val map = call.arguments
        if (map is Map<*, *>) {
            map.forEach { (k, v) ->
                beaconTask.withParam(k.toString(), v.toString())
            }
            beaconTask.send()
            result.success(null)
        } else {
            result.error("-1001", "", null)
        }
    }
}
