/*
 * Holds the single app-wide repository, built over a new DAO when provide runs; reading
 * appRepository before provide throws.
 */
package com.app.module.data.di

import android.content.Context

import com.app.module.data.local.DAO
import com.app.module.data.repository.AppRepositoryImpl
import com.app.module.domain.repository.AppRepository

object Data {
    lateinit var appRepository: AppRepository
    fun provide(context: Context) {
        appRepository = AppRepositoryImpl(DAO(context))
    }
}
