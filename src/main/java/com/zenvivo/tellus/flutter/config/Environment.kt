/*
 * Three environments, with ordinals in declaration order: production 0, test 1, dev 2.
 */
package com.zenvivo.tellus.flutter.config

enum class Environment {
    production, test, dev
}
