/*
 * Empty event; MainActivity asks for the microphone, then starts listening or finishes recording
 * with false.
 */
package com.zenvivo.tellus.flutter.event

class EventShortRecord
