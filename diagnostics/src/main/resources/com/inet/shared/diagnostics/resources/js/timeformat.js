/* Formatting of sizes, durations and times for the diagnostics views. */
var Diag = window.Diag = window.Diag || {};

Diag.fmt = {
  bytes: function (b) {
    if (b < 0) return '-';
    var u = ['B', 'KB', 'MB', 'GB', 'TB', 'PB'], i = 0;
    while (b >= 1024 && i < u.length - 1) { b /= 1024; i++; }
    return (i ? b.toFixed(1) : b) + ' ' + u[i];
  },
  duration: function (ms) {
    var s = Math.floor(ms / 1000), d = Math.floor(s / 86400), h = Math.floor(s / 3600) % 24, m = Math.floor(s / 60) % 60;
    s = s % 60;
    return (d ? d + 'd ' : '') + (d || h ? h + 'h ' : '') + (d || h || m ? m + 'm ' : '') + s + 's';
  },
  date: function (ms) { return ms ? new Date(ms).toLocaleString() : '-'; },
  day: function (ms) { return new Date(ms).toLocaleDateString(); },
  time: function (ms) { return new Date(ms).toLocaleTimeString(); },
  num: function (n) { return Number(n).toLocaleString(); },
  ms: function (n) { return Number(n).toFixed(1) + ' ms'; },
  pct: function (n) { return Number(n).toFixed(1) + ' %'; }
};
