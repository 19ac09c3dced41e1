/*
 * Names that tell the IO and analytics coroutine contexts apart in Koin.
 */
package core.di

import org.koin.core.qualifier.named

object Qualifiers {
    val IO = named("IO")
    val Analytics = named("Analytics")
}
