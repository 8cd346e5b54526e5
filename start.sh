#!/usr/bin/env bash
# Starts the backend replacement and the launcher activity under Robolectric; writes target/start-screen.png.
# Settings (-Dfind.api.url=..., -Dfacebook.profile=...) are passed through to the app.
cd "$(dirname "$0")" && exec mvn -B test -Dtest=StartScreen "$@"
