/*
 * Event whose isOn makes MainActivity set or clear FLAG_KEEP_SCREEN_ON on its window.
 */
package com.zenvivo.tellus.flutter.event

class EventWakeLock(val isOn: Boolean)
