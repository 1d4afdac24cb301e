package com.example.data.remote

/** Fout van de Spot Fam API, met de foutcode als [code]. */
class ApiException(val status: Int, val code: String) : Exception(code)
