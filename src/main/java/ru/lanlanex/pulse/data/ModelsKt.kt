package ru.lanlanex.pulse.data
