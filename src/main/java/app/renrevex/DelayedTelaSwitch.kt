package app.renrevex
