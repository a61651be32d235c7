package com.bravebex.ioc

/**
 * Marks an activity that hosts the onboarding screens.
 */
interface IEnrichableActivity
