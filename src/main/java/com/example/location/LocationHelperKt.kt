package com.example.location
