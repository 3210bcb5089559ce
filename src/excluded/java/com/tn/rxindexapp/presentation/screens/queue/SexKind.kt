/*
 * Three-way sex classification; for Unknown, sexToGender takes the gender from the first
 * prescription in the patient's history that has one.
 */
package com.tn.rxindexapp.presentation.screens.queue

enum class SexKind { Male, Female, Unknown }
