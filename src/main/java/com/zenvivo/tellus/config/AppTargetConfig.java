/*
 * Three build targets whose ordinals follow declaration order: 0, 1, and assistant_unknown as 2.
 */
package com.zenvivo.tellus.config;

/**
 * The app build a package name stands for (see TargetResolver); callers use the ordinal.
 */
public enum AppTargetConfig {
    assistant_android,
    assistantHwq_android,
    assistant_unknown
}
